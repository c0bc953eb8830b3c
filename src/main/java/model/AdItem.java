package model;

import org.json.JSONObject;

/** An ad of the lobby banner and the book page: its image and the page it opens. */
public class AdItem {

    private final String id;
    private final String imageUrl;
    private final String linkUrl;

    public AdItem(String id, String imageUrl, String linkUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public static AdItem parse(JSONObject o) {
        return new AdItem(o.optString("id"), o.optString("imageUrl"), o.optString("linkUrl"));
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
