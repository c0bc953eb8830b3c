/*
 * Opens the default reading-voice dialog from onTouch, using the stored voice language as the
 * current choice with the key "valuesVoice" and voiceOptions. onClick does nothing beyond
 * returning true.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.LanguageSettings;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class ReadSoundClickListener implements ClickableSprite.ClickListener {

	@Override
	public void onCancel() {
		
	}

	@Override
	public boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
		int currentVolume = LanguageSettings.getInstance().getVoiceLanguage();

		LanguageSettings.getInstance().showSettingDialog(currentVolume, "values"
				+ "Voice", "預設閱讀聲音",
				LanguageSettings.getInstance().voiceOptions);
		return true;
	}

	@Override
	public boolean onClick(ClickableSprite clickableSprite) {
		return true;
	}
}
