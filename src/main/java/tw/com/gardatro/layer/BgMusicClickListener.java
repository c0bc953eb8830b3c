/*
 * Opens the background-music setting dialog as soon as its sprite is touched. The dialog gets the
 * stored value as the current choice, the key "valuesbgMusic" and bgMusicOptions. Clicks are
 * consumed but do nothing else.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.LanguageSettings;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class BgMusicClickListener implements ClickableSprite.ClickListener {

	@Override
	public void onCancel() {
		
	}

	@Override
	public boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
		int currentVolume = LanguageSettings.getInstance().getBgMusic();

		LanguageSettings.getInstance().showSettingDialog(currentVolume, "values"
				+ "bgMusic", "APP背景音樂",
				LanguageSettings.getInstance().bgMusicOptions);
		return true;
	}

	@Override
	public boolean onClick(ClickableSprite clickableSprite) {
		return true;
	}

}
