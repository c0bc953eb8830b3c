/*
 * Voice menu for a Book2 with a traditional Chinese item, enabled only when the book has that
 * voice, and a recording item.
 */
package tw.com.gardatro.layer.ToolBar.menu;

import b8.Logger;

import v7.Book2;

public class ASPoemVoiceMenu extends ASMenu { 
	private Book2 mBook ;
	

	public ASPoemVoiceMenu(String fileName , Book2 book) {
		super(fileName);
		mBook = book ;
		// The initial highlight is the book's maker type, used as an item tag.
		initSubNodes(book.getMakerType());
	}

	private void initSubNodes(int target){

			// 1008117:ZH-TW,1008119:EN,1008120:Audio

			addMenuItem(1008117, "繁體中文",mBook.isVoiceEnabled(1008117)).setPosition(55, 80);

			addMenuItem(1008120, "錄音").setPosition(55, 40);

			setStyle(target);

	}
	
	void sendFuncEvent(int target){
		Logger.log("send function event,locale = " + (target == 1008117 ? "繁體中文" : (target == 1008119 ? "English" : (target == 1008120 ? "錄音" : "") ) ));
	}
	
	@Override
	protected void onMenuItemClick(int target){
		// The book's voice is set before highlighting, notifying the handler and logging.
		mBook.setVoice(target);
		super.onMenuItemClick(target);
		sendFuncEvent(target);
	}
}
