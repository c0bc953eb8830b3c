package v7;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A book of poems, read in its own language. */
public class PoemBook extends Book2 {

    public enum Language {
        ZH_TW("zhTW"), ZH_CN("zhCN"), EN_US("enUS");

        private final String code;

        Language(String code) {
            this.code = code;
        }

        /** The key of the page sounds in this language. */
        public String getCode() {
            return code;
        }
    }

    PoemBook(String id, File dir, JSONObject description) throws JSONException {
        super(id, dir, description);
    }

    public Language getLanguage() {
        String code = getPageKey().getSoundKey();
        for (Language l : Language.values()) {
            if (l.code.equals(code)) {
                return l;
            }
        }
        return Language.ZH_TW;
    }
}
