/*
 * Share-button listener: on touch it reads the current book's share text from the session, puts it
 * under the key "share" in a Bundle and passes that Bundle to the session's share method.
 */
package tw.com.gardatro.layer.Story;

import android.os.Bundle;
import android.view.MotionEvent;

import j7.AppSession;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;

final class ShareClickListener implements ClickableSprite.ClickListener {

	@Override
	public boolean onClick(ClickableSprite sprite) {
		return true;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
		Book book = AppSession.getInstance().getBook();
		Bundle b = new Bundle();
		b.putString("share", book.getShareText());
		AppSession.getInstance().share(b);
		return true;
	}
}
