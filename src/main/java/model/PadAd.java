package model;

import org.json.JSONObject;

/** The second ad of the book page: its image and the page it opens. */
public class PadAd {

    private final String imageUrl;
    private final String linkUrl;

    public PadAd(String imageUrl, String linkUrl) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public static PadAd parse(JSONObject o) {
        return new PadAd(o.optString("imageUrl"), o.optString("linkUrl"));
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
