/*
 * Two-item menu that switches a StoryBook between automatic and manual page turning.
 */
package tw.com.gardatro.layer.ToolBar.menu;

import j7.LanguageSettings;

import v7.StoryBook;

public class ASReadModeMenu extends ASMenu { 
	private StoryBook mBook ;
	

	public ASReadModeMenu(String fileName , StoryBook book) {
		super(fileName);
		mBook = book ;
		initSubNodes((mBook.isAutoPlay() ? 1008115 : 1008116));
	}

	private void initSubNodes(int target){
	
		int READ_MODE = LanguageSettings.getInstance().getReadMode() ;
		final int VALUE_READ_MODE_FULL = 0 ;
		final int VALUE_READ_MODE_POEM = 1 ;

			addMenuItem(1008115, "自動翻頁").setPosition(55, 80);
			addMenuItem(1008116, "手動翻頁").setPosition(55, 40);
			
			// The read mode from the language settings overrides the book: mode 0 highlights
			// automatic, mode 1 manual, and any other value keeps the book's auto-play state.
			if(READ_MODE == VALUE_READ_MODE_FULL){
				setStyle(1008115); /* 自動翻頁 */
			}
			else if(READ_MODE == VALUE_READ_MODE_POEM){
				setStyle(1008116);  /* 手動翻頁 */
			}
			else{
				setStyle(target);
			}
	}
	
	@Override
	protected void onMenuItemClick(int target){
		// Only tag 1008115 turns auto read on; the book is updated before the highlight and the
		// handler run.
		mBook.setAutoRead(1008115 == target ? true  : false);
		super.onMenuItemClick(target);
	}
}
