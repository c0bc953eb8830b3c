/*
 * Reads one page's description once, in the constructor, into lists of page elements and a map of
 * sounds keyed by language code, resolving every file name against the book's directory. Each
 * touch area also goes into the attached list when it has a positive width and height, and into
 * the enter list when its "enter" flag is set, so one area can be in both or in neither. Labels
 * keep a parallel list of language tags, matched by index, which getLabels and hasLabel filter on.
 * Most getters hand out the internal lists themselves, so callers share and can change them.
 */
package v7;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import w7.PageElement;
import w7.PageHotspot;
import w7.PageImage;
import w7.PageLabel;
import w7.PageSound;
import w7.PageTouchArea;

/** One page of a book, as its description in book.json says (see Book). */
public class Page {

    private final Book book;
    private final int index;
    private final String image;
    private final String type;
    private final boolean paintable;
    /**
     * Starts empty and is never filled here; callers add to the list returned by getListeners.
     */
    private final List<Object> listeners = new ArrayList<>();
    private final Map<String, PageSound> sounds = new HashMap<>();
    private final ArrayList<PageElement> images = new ArrayList<>();
    private final ArrayList<PageElement> elements = new ArrayList<>();
    private final ArrayList<PageElement> hotspots = new ArrayList<>();
    private final ArrayList<PageElement> labels = new ArrayList<>();
    private final List<String> labelLanguages = new ArrayList<>();
    private final ArrayList<PageElement> touchAreas = new ArrayList<>();
    private final ArrayList<PageElement> attachedTouchAreas = new ArrayList<>();
    private final ArrayList<PageElement> enterTouchAreas = new ArrayList<>();

    Page(Book book, int index, JSONObject o) throws JSONException {
        this.book = book;
        this.index = index;
        File dir = book.getDirectory();
        image = o.getString("image");
        type = o.optString("type");
        paintable = o.optBoolean("paint");
        JSONObject s = o.optJSONObject("sounds");
        // A missing "sounds" object gives a null iterator, so the loop never runs; each key is a
        // language code and its value a file name in the book's folder.
        for (Iterator<String> it = s == null ? null : s.keys(); it != null && it.hasNext(); ) {
            String code = it.next();
            sounds.put(code, new PageSound(new File(dir, s.getString(code))));
        }
        JSONArray a = o.optJSONArray("images");
        for (int i = 0; a != null && i < a.length(); i++) {
            images.add(new PageImage(dir, a.getJSONObject(i)));
        }
        a = o.optJSONArray("elements");
        for (int i = 0; a != null && i < a.length(); i++) {
            elements.add(new PageElement(dir, a.getJSONObject(i)));
        }
        a = o.optJSONArray("hotspots");
        for (int i = 0; a != null && i < a.length(); i++) {
            hotspots.add(new PageHotspot(dir, a.getJSONObject(i)));
        }
        a = o.optJSONArray("labels");
        for (int i = 0; a != null && i < a.length(); i++) {
            labels.add(new PageLabel(dir, a.getJSONObject(i)));
            // Kept in step with labels by index; a label without "lang" gets null, which getLabels
            // treats as shown in every language.
            labelLanguages.add(a.getJSONObject(i).optString("lang", null));
        }
        a = o.optJSONArray("touchAreas");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject t = a.getJSONObject(i);
            PageTouchArea area = new PageTouchArea(dir, t);
            touchAreas.add(area);
            // A missing width or height defaults to 0, so both must be given and positive: width
            // 100 with no height leaves the area only in touchAreas.
            if (t.optDouble("width", 0) > 0 && t.optDouble("height", 0) > 0) {
                attachedTouchAreas.add(area);
            }
            if (t.optBoolean("enter")) {
                enterTouchAreas.add(area);
            }
        }
    }

    public Book getBook() {
        return book;
    }

    /** Its place in the book, from 0. */
    public int getIndex() {
        return index;
    }

    /** The layers showing this page. */
    public List<Object> getListeners() {
        return listeners;
    }

    /** The page's picture. */
    public File getFile() {
        // Builds a new File on each call from the book's directory and the stored name.
        return new File(book.getDirectory(), image);
    }

    public String getFileName() {
        return image;
    }

    public String getImagePath() {
        return getFile().getAbsolutePath();
    }

    /** "draw" for a page to draw on, else "". */
    public String getType() {
        return type;
    }

    boolean isPaintable() {
        return paintable;
    }

    /** The name of the file a colouring of this page is saved in. */
    public String getPaintFileName() {
        // Numbers from 1 while index counts from 0, so page 0 saves as "page1.png".
        return "page" + (index + 1) + ".png";
    }

    /** The page read in the language code, or null. */
    public PageSound getSound(String code) {
        return sounds.get(code);
    }

    public ArrayList<PageElement> getImages() {
        return images;
    }

    public ArrayList<PageElement> getElements() {
        return elements;
    }

    public ArrayList<PageElement> getHotspots() {
        return hotspots;
    }

    /** The labels in the book's subtitle language, and those in none. */
    public ArrayList<PageElement> getLabels() {
        // A null code shows every label; otherwise a label shows when its tag is null or equals
        // the code, so tags [zhTW, null, enUS] with code enUS give the second and third. A new
        // list is built on each call.
        String code = book.getSubtitleCode();
        ArrayList<PageElement> shown = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            String lang = labelLanguages.get(i);
            if (code == null || lang == null || lang.equals(code)) {
                shown.add(labels.get(i));
            }
        }
        return shown;
    }

    boolean hasLabel(String code) {
        // A null code is never found, even when untagged labels exist.
        return code != null && labelLanguages.contains(code);
    }

    public ArrayList<PageElement> getTouchAreas() {
        return touchAreas;
    }

    /** The touch areas that are tapped. */
    public ArrayList<PageElement> getAttachedTouchAreas() {
        return attachedTouchAreas;
    }

    /** The touch areas shown when the page is entered. */
    public ArrayList<PageElement> getEnterTouchAreas() {
        return enterTouchAreas;
    }
}
