package t7;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One attachment of a book (0 book, 1 music, 2 video, 3 test), and, once the web API has said
 * where it streams from, the places to play it from.
 */
public class AttachmentItem {

    /** Returned by {@link #getPlayUrl()} once every place has been tried. */
    public static final String ALL_TRIED = "RESOLUTIONURL_HADALLTOKEN";

    private final int type;
    private final String title;
    private final String fileName;
    private final String fallbackUrl;
    /** Where it streams from, as the web API answered (t7.AttachmentParser#getContent). */
    public String content;
    /** The stream's other resolutions, tried in order by {@link #getPlayUrl()}. */
    public List<String> resolutions = new ArrayList<>();
    private int tried;

    public AttachmentItem(int type, String title, String fileName, String fallbackUrl) {
        this.type = type;
        this.title = title;
        this.fileName = fileName;
        this.fallbackUrl = fallbackUrl;
    }

    static AttachmentItem parse(JSONObject o) {
        return new AttachmentItem(o.optInt("type"), o.optString("title"), o.optString("fileName"),
                o.optString("url"));
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    /**
     * The next place to play from: each resolution in turn, then the answered stream; after that
     * {@link #ALL_TRIED}.
     */
    public String getPlayUrl() {
        List<String> places = new ArrayList<>(resolutions == null ? new ArrayList<>() : resolutions);
        if (content != null && !places.contains(content)) {
            places.add(content);
        }
        return tried < places.size() ? places.get(tried++) : ALL_TRIED;
    }

    /** Forgets the answered places, before a new answer is set. */
    public void reset() {
        content = null;
        resolutions = new ArrayList<>();
        tried = 0;
    }
}
