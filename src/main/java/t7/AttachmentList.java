package t7;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import b8.ImageLoader;

/**
 * The attachments of a book, as downloaded from the web API into the book's folder
 * ({@link #FILE}). When the list is ordered, each attachment opens only after the one before it.
 */
public class AttachmentList {

    public static final String FILE = "attachments.json";

    private final ArrayList<AttachmentItem> items = new ArrayList<>();
    private boolean ordered;

    /** The stored list of book uid. */
    public static File getFile(String uid) {
        return ImageLoader.getFile(uid + "/" + FILE);
    }

    /** True when the list of book uid has been downloaded. */
    public static boolean exists(String uid) {
        return uid != null && getFile(uid).isFile();
    }

    /** The stored list of book uid, or null when it is absent or unreadable. */
    public static AttachmentList load(String uid) {
        if (!exists(uid)) {
            return null;
        }
        try {
            return parse(new String(Files.readAllBytes(getFile(uid).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            b8.Logger.error("attachment list of " + uid + ": " + e);
            return null;
        }
    }

    /** Reads {"ordered": bool, "items": [{"type", "title", "fileName", "url"}]}. */
    public static AttachmentList parse(String json) throws JSONException {
        AttachmentList list = new AttachmentList();
        JSONObject o = new JSONObject(json);
        list.ordered = o.optBoolean("ordered");
        JSONArray a = o.getJSONArray("items");
        for (int i = 0; i < a.length(); i++) {
            list.items.add(AttachmentItem.parse(a.getJSONObject(i)));
        }
        return list;
    }

    public ArrayList<AttachmentItem> getItems() {
        return items;
    }

    public boolean isOrdered() {
        return ordered;
    }
}
