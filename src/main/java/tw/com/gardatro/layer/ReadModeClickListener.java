/*
 * Opens the default read-mode dialog from onTouch, passing the stored read mode as the current
 * choice, the key "valuesMode" and modeOptions. onClick only returns true, so a click adds
 * nothing.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.LanguageSettings;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class ReadModeClickListener implements ClickableSprite.ClickListener {

	@Override
	public void onCancel() {
		
	}

	@Override
	public boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
		int currentVolume = LanguageSettings.getInstance().getReadMode();
		LanguageSettings.getInstance().showSettingDialog(currentVolume, "values"
				+ "Mode", "預設閱讀模式",
				LanguageSettings.getInstance().modeOptions);
		return true;
	}

	@Override
	public boolean onClick(ClickableSprite clickableSprite) {
		return true;
	}
}
