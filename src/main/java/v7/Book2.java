package v7;

import a8.PageSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A read-aloud book with contents (its "catalog"): the entries the catalog strip shows. */
public class Book2 extends StoryBook {

    /** One entry of the contents: the page number it opens, and the page whose picture shows it. */
    public static class PageEntry {
        public int number;
        public int index;
    }

    public final List<PageEntry> pages = new ArrayList<>();

    Book2(String id, File dir, JSONObject description) throws JSONException {
        super(id, dir, description);
        JSONArray a = description.optJSONArray("catalog");
        for (int i = 0; a != null && i < a.length(); i++) {
            PageEntry e = new PageEntry();
            e.number = a.getJSONObject(i).getInt("number");
            e.index = a.getJSONObject(i).getInt("index");
            pages.add(e);
        }
    }

    /** The picture of page index. */
    public PageSource getPageSource(int index) {
        return getSource(getPage(index).getFileName());
    }
}
