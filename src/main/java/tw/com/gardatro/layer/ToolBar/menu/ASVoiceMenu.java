/*
 * Builds the voice menu for a StoryBook: two language items enabled according to the book, plus a
 * third item added without an enabled flag. It preselects the item matching the app's voice
 * language when the book enables it, and otherwise the book's maker type. A click passes the item
 * number to setVoice and then to the base menu.
 */
package tw.com.gardatro.layer.ToolBar.menu;

import j7.LanguageSettings;

import v7.StoryBook;

public class ASVoiceMenu extends ASMenu
{
	private StoryBook mBook = null;

	// ==========  Constructor

	public ASVoiceMenu(String label, StoryBook book)
	{
	    super(label);	
	
	    mBook = book;
	
	    // The fallback selection comes from getMakerType, not from a voice getter.
	    initSubNodes(book.getMakerType());
	}
	
	// ==========  Method
	
	private void initSubNodes(int alreadySetting)
	{
		int voiceLanguage = LanguageSettings.getInstance().getVoiceLanguage();
		
		addMenuItem(1008117, "繁體中文", mBook.isVoiceEnabled(1008117)).setPosition(55, 99);
		addMenuItem(1008119, "English",  mBook.isVoiceEnabled(1008119)).setPosition(55, 62);
		// This item is never chosen by the language check below.
		addMenuItem(1008120, "錄音").setPosition(55, 25);
		
		if(voiceLanguage == 0){
			if(mBook.isVoiceEnabled(1008117)){
				setStyle( 1008117 );
	    	}
	    	else{
	    		setStyle( alreadySetting );
	    	}
		}
		else if(voiceLanguage == 1){
			if(mBook.isVoiceEnabled(1008119)){
				setStyle( 1008119 );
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
		mBook.setVoice(no);
		
		super.onMenuItemClick(no);
	}

	
}
