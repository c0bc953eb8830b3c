package v7;

import j7.LanguageSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A book read aloud: its reading modes (auto-read, sleep, record), the subtitle language
 * (1008112 Chinese, 1008114 English; the system setting's when the book has it) and the voice (1008117 Chinese, 1008118 Simplified Chinese,
 * 1008119 English, 1008120 the child's own recording; 0 until chosen, when the app's language
 * decides).
 */
public class StoryBook extends Book {

    private static final int VOICE_RECORDING = 1008120;

    private boolean autoRead;
    private boolean sleepMode;
    private boolean recordMode;
    private int subtitle = 1008112;
    private int voice;

    StoryBook(String id, File dir, JSONObject description) throws JSONException {
        super(id, dir, description);
        // the subtitle chosen in the system settings, when the book has it (as the subtitle menu does)
        int chosen = LanguageSettings.getInstance().getSubtitleLanguage() == 1 ? 1008114 : 1008112;
        if (isSubtitleEnabled(chosen)) {
            subtitle = chosen;
        }
    }

    /** The language code that a subtitle or voice id stands for, or null. */
    static String codeOf(int id) {
        switch (id) {
            case 1008112:
            case 1008117:
                return "zhTW";
            case 1008118:
                return "zhCN";
            case 1008114:
            case 1008119:
                return "enUS";
            default:
                return null;
        }
    }

    @Override
    String getSubtitleCode() {
        return codeOf(subtitle);
    }

    /** Pages turn by themselves when their sound ends. */
    public boolean isAutoPlay() {
        return autoRead;
    }

    public void setAutoRead(boolean autoRead) {
        this.autoRead = autoRead;
    }

    /** Bedtime reading: the pages are dimmed under a cover and the toolbar is locked. */
    public void startSleepMode() {
        sleepMode = true;
    }

    public boolean needsCover() {
        return sleepMode;
    }

    public boolean isLocked() {
        return sleepMode;
    }

    /** The pages show the record button and play no sound of their own. */
    public boolean isRecordMode() {
        return recordMode;
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    public int getSubtitleStyle() {
        return subtitle;
    }

    public void setSubtitle(int subtitle) {
        this.subtitle = subtitle;
    }

    /** True when some page has a subtitle in that language. */
    public boolean isSubtitleEnabled(int subtitle) {
        String code = codeOf(subtitle);
        for (int i = 0; i < getPageCount(); i++) {
            if (getPage(i).hasLabel(code)) {
                return true;
            }
        }
        return false;
    }

    /** The chosen voice. */
    public int getMakerType() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    /** True for the recording, and for a language that some page is read in. */
    public boolean isVoiceEnabled(int voice) {
        if (voice == VOICE_RECORDING) {
            return true;
        }
        String code = codeOf(voice);
        for (int i = 0; i < getPageCount(); i++) {
            if (code != null && getPage(i).getSound(code) != null) {
                return true;
            }
        }
        return false;
    }

    /** The number of pages that can be coloured. */
    public int getPaintPageCount() {
        int n = 0;
        for (int i = 0; i < getPageCount(); i++) {
            if (getPage(i).isPaintable()) {
                n++;
            }
        }
        return n;
    }

    /** Where the child's reading of page index is recorded. */
    public File getRecordFile(int index) {
        return new File(getDirectory(), "record/" + (index + 1) + ".3gp");
    }
}
