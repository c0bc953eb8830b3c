package v7;

import a8.ImagePageSource;
import a8.PageAudioSource;
import a8.PageSource;

import b8.ImageLoader;
import b8.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded book, read from its folder ({@link ImageLoader#getBookPath(String)}), which holds
 * its files and one description, book.json:
 * <pre>
 * {"kind": "story" | "poem" | "magazine" | "study" | "english",
 *  "title": "...", "share": "text to share", "cover": "cover.png",
 *  "language": "zhTW",            the book's own language (zhTW, zhCN or enUS)
 *  "background": "music.wav",     optional sound looping under the whole book
 *  "catalog": [{"number": 1, "index": 0}],   poems: contents, page number and page of its picture
 *  "pages": [{
 *    "image": "p1.png",           the page's picture
 *    "type": "draw",              optional; "draw" pages get the drawing toolbar
 *    "paint": true,               optional; the page can be coloured
 *    "sounds": {"zhTW": "p1-zh.wav", "enUS": "p1-en.wav"},   the page read in each language
 *    "images":   [{"file", "x", "y"}],                   pictures on the page
 *    "elements": [{"file", "x", "y"}],                   decorations
 *    "hotspots": [{"id", "file", "x", "y", "sound"}],    pictures that play a sound when tapped
 *    "labels":   [{"text", "lang", "x", "y", "size"}],   subtitles, each in one language
 *    "touchAreas": [{"id", "x", "y", "width", "height", "file", "sound", "enter"}]
 *                 areas that show their picture and play their sound when tapped,
 *                 or with "enter": true when the page is entered
 *  }]}
 * </pre>
 * Positions are in the page's 1024x768 design space; file names are relative to the folder.
 */
public class Book {

    private static final String FILE = "book.json";

    private final String id;
    private final File dir;
    private final JSONObject description;
    private final List<Page> pageList = new ArrayList<>();
    private int currentPage;

    protected Book(String id, File dir, JSONObject description) throws JSONException {
        this.id = id;
        this.dir = dir;
        this.description = description;
        JSONArray a = description.getJSONArray("pages");
        for (int i = 0; i < a.length(); i++) {
            pageList.add(new Page(this, i, a.getJSONObject(i)));
        }
    }

    /** The downloaded book id (a story, poem, or other kind), or null when it is not downloaded. */
    @SuppressWarnings("unchecked")
    public static <T extends Book> T findById(String id) {
        File dir = ImageLoader.getBookPath(id);
        File file = new File(dir, FILE);
        if (!file.isFile()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String kind = o.optString("kind");
            if (kind.equals("poem")) {
                return (T) new PoemBook(id, dir, o);
            }
            return (T) (kind.equals("story") ? new StoryBook(id, dir, o) : new Book(id, dir, o));
        } catch (IOException | JSONException e) {
            Logger.error("cannot read book " + id + ": " + e);
            return null;
        }
    }

    /** The language of the subtitles shown, or null for all of them. */
    String getSubtitleCode() {
        return null;
    }

    public String getBookId() {
        return id;
    }

    public File getDirectory() {
        return dir;
    }

    public File getCoverFile() {
        return new File(dir, description.optString("cover"));
    }

    public String getShareText() {
        return description.optString("share", description.optString("title"));
    }

    public int getPageCount() {
        return pageList.size();
    }

    public Page getPage(int index) {
        return pageList.get(index);
    }

    public Page getCurrentPage() {
        return pageList.get(currentPage);
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    public void setCurrentPage(int index) {
        currentPage = index;
    }

    public boolean hasNextPage() {
        return currentPage < pageList.size() - 1;
    }

    public boolean hasPreviousPage() {
        return currentPage > 0;
    }

    /** The picture or sound file key of the folder, or null when there is none. */
    public PageSource getSource(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        File f = new File(dir, key);
        if (!f.isFile()) {
            return null;
        }
        String n = key.toLowerCase();
        return n.endsWith(".png") || n.endsWith(".jpg") ? new ImagePageSource(f) : new PageAudioSource(f);
    }

    public PageKey getPageKey() {
        return new PageKey(description.optString("background", null), description.optString("language", "zhTW"));
    }

    /** The keys of the book's sounds: the one under all pages, and the page sound a plain page view plays. */
    public static class PageKey {
        private final String backgroundKey;
        private final String soundKey;

        PageKey(String backgroundKey, String soundKey) {
            this.backgroundKey = backgroundKey;
            this.soundKey = soundKey;
        }

        public String getBackgroundKey() {
            return backgroundKey;
        }

        public String getSoundKey() {
            return soundKey;
        }
    }
}
