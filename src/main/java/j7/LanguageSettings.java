package j7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

import tw.com.gardatro.App;
import tw.com.gardatro.funpark.R;

/**
 * The default reading settings chosen in the system settings: read mode (0 turns pages by itself,
 * 1 by hand), voice and subtitle language (0 Chinese, 1 English) and the app's background music
 * (0 on, 1 off). Each is kept under the key its dialog is shown with.
 */
public final class LanguageSettings {
    private static final String PREFS = "LanguageSettings";
    private static final String KEY_MODE = "valuesMode";
    private static final String KEY_VOICE = "valuesVoice";
    private static final String KEY_SUBTITLE = "valuesSubtitle";
    private static final String KEY_BG_MUSIC = "valuesbgMusic";
    private static LanguageSettings instance;

    public final String[] modeOptions = {"自動翻頁", "手動翻頁"};
    public final String[] voiceOptions = {"繁體中文", "English"};
    public final String[] subtitleOptions = {"繁體中文", "English"};
    public final String[] bgMusicOptions = {"開啟", "關閉"};

    private LanguageSettings() {
    }

    public static LanguageSettings getInstance() {
        if (instance == null) {
            instance = new LanguageSettings();
        }
        return instance;
    }

    public int getReadMode() {
        return prefs().getInt(KEY_MODE, 0);
    }

    public int getVoiceLanguage() {
        return prefs().getInt(KEY_VOICE, 0);
    }

    public int getSubtitleLanguage() {
        return prefs().getInt(KEY_SUBTITLE, 0);
    }

    public int getBgMusic() {
        return prefs().getInt(KEY_BG_MUSIC, 0);
    }

    /** Lets the user pick one of options, current checked; the choice is kept under key. */
    public void showSettingDialog(int current, String key, String title, String[] options) {
        Activity activity = CCDirector.sharedDirector().getActivity();
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(options, current, (dialog, which) -> {
                    prefs().edit().putInt(key, which).apply();
                    if (KEY_BG_MUSIC.equals(key) && which != current) {
                        playBgMusic(activity);
                    }
                    dialog.dismiss();
                })
                .show());
    }

    /** Plays the app's background music (R.raw.index, looped) while its setting is on; else stops it. */
    public void playBgMusic(Context context) {
        if (getBgMusic() == 0) {
            SoundEngine.sharedEngine().playSound(context, R.raw.index, true);
        } else {
            SoundEngine.sharedEngine().realesSound(R.raw.index);
        }
    }

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
