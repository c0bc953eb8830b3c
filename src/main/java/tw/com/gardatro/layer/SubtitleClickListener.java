/*
 * Opens the default subtitle dialog when its sprite is touched, passing the stored subtitle
 * language, the key "valuesSubtitle" and subtitleOptions to the shared settings object. onClick
 * only consumes the click.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.LanguageSettings;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class SubtitleClickListener implements ClickableSprite.ClickListener {

	@Override
	public void onCancel() {
		
	}

	@Override
	public boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
		
		int currentVolume = LanguageSettings.getInstance()
				.getSubtitleLanguage();
		LanguageSettings.getInstance().showSettingDialog(currentVolume, "values"
				+ "Subtitle", "預設閱讀字幕", LanguageSettings
				.getInstance().subtitleOptions);

		return true;
	}

	@Override
	public boolean onClick(ClickableSprite clickableSprite) {
		return true;
	}

}
