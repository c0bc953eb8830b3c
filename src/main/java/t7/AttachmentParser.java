package t7;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Reads the web API's answer on where an attachment streams from. */
public class AttachmentParser {

    private int errorCode;
    private String content;
    private final List<String> resolutions = new ArrayList<>();

    /** Reads {"errorCode": n, "data": url, "resolutions": [{"name", "url"}]}. */
    public static AttachmentParser parse(String json) throws JSONException {
        AttachmentParser p = new AttachmentParser();
        JSONObject o = new JSONObject(json);
        p.errorCode = o.optInt("errorCode");
        p.content = o.optString("data", null);
        JSONArray a = o.optJSONArray("resolutions");
        for (int i = 0; a != null && i < a.length(); i++) {
            p.resolutions.add(a.getJSONObject(i).getString("url"));
        }
        return p;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Where the attachment streams from. */
    public String getContent() {
        return content;
    }

    public List<String> getResolutions() {
        return resolutions;
    }
}
