/*
 * Builds a two-item subtitle menu for a StoryBook, each item enabled only when the book enables
 * that subtitle. It highlights the item matching the app's subtitle language if the book allows
 * it, and otherwise the book's current subtitle style. A click stores the chosen item number on
 * the book and then runs the base menu handling.
 */
package tw.com.gardatro.layer.ToolBar.menu;

import b8.Logger;

import j7.LanguageSettings;

import v7.StoryBook;

public class ASSubtitleMenu extends ASMenu
{
	private StoryBook mBook = null;

	// ==========  Constructor
	
	public ASSubtitleMenu(String label, StoryBook book)
	{
	    super(label);	
	    
	    mBook = book;
	    
	    initSubNodes(book.getSubtitleStyle());
	}
	
	// ==========  Method
	
	private void initSubNodes(int alreadySetting)
	{
		int subLanguage = LanguageSettings.getInstance().getSubtitleLanguage();
		
		Logger.log("type=" + mBook.isSubtitleEnabled(1008112));
		
		addMenuItem(1008112, "繁體中文", mBook.isSubtitleEnabled(1008112)).setPosition(55, 75);
		addMenuItem(1008114, "English",  mBook.isSubtitleEnabled(1008114)).setPosition(55, 35);
		
		setStyle( alreadySetting );
		
	    // A language value of 0 prefers the first item and 1 the second; any other value, or a
	    // disabled item, keeps alreadySetting.
	    if(subLanguage == 0){
	    	if(mBook.isSubtitleEnabled(1008112)){
	    		setStyle( 1008112 );
	    	}
	    	else{
	    		setStyle( alreadySetting );
	    	}
	    }
	    
	    else if(subLanguage == 1){
	    	if(mBook.isSubtitleEnabled(1008114)){
	    		setStyle( 1008114 );
	    	}
	    	else{
	    		setStyle( alreadySetting );
	    	}
	    }
	    else{
	    	setStyle( alreadySetting );
	    }
	
	}
	
	// ==========  Callback
	
	@Override
	protected void onMenuItemClick(int no)
	{
		// The book is updated before the base handler runs.
		mBook.setSubtitle(no);
		
		super.onMenuItemClick(no);
	}

}
