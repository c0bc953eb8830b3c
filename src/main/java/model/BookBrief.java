/*
 * Wraps one parsed JSON object that parse fills; every getter reads its key from that object on
 * demand through s, so nothing is copied or checked beyond the id.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/** The detail page of a book, as the web API's "brief" answers it (one JSON object). */
public class BookBrief {

    private JSONObject o;

    /** Reads a brief; it must hold at least "id". */
    public static BookBrief parse(String json) throws JSONException {
        BookBrief b = new BookBrief();
        b.o = new JSONObject(json);
        // getString throws JSONException when "id" is absent, so a brief without it fails here
        // instead of later; the value itself is dropped.
        b.o.getString("id");
        return b;
    }

    private String s(String key) {
        // optString yields "" for a missing key, so the getters return empty strings, not null,
        // for absent fields; a number such as stars 4 comes back as the text "4".
        return o.optString(key);
    }

    public String getId() {
        return s("id");
    }

    public String getTitle() {
        return s("name");
    }

    public String getCategory() {
        return s("category_id");
    }

    public String getThumbUrl() {
        return s("thumb_url");
    }

    /** The ImageLoader key the cover thumb is stored under. */
    public String getThumbKey() {
        // Built from the id, not from thumb_url: a brief with id 12 has its thumb stored under
        // "thumb/12".
        return "thumb/" + getId();
    }

    public String getPreviewId() {
        return s("preview_id");
    }

    public String getStars() {
        return s("stars");
    }

    public String getTheme() {
        return s("theme");
    }

    public String getAge() {
        return s("age");
    }

    public String getAuthor() {
        return s("author");
    }

    public String getIllustrator() {
        return s("illustrator");
    }

    public String getPublisher() {
        return s("publisher");
    }

    public String getPublishDate() {
        return s("publish_date");
    }

    public String getLanguage() {
        return s("language");
    }

    public String getIsbn() {
        return s("isbn");
    }

    public String getPronunciation() {
        return s("pronunciation");
    }

    public String getSubtitles() {
        return s("subtitles");
    }

    public String getDescription() {
        return s("description");
    }

    @Override
    public String toString() {
        return "BookBrief[" + getId() + " " + getTitle() + "]";
    }
}
