package b8;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import tw.com.gardatro.App;

/**
 * The app's storage of downloaded things: one folder per book (its files, its cover "preview",
 * its attachments), other files under keys ("thumb/&lt;id&gt;", "KwordsAD/kwordsAD", ...), and a
 * cache of the bitmaps read from there or from the assets.
 */
public final class ImageLoader {

    /** File of a book folder that marks the book as whole; {@link library.Book} keeps it. */
    private static final String VERSION_FILE = "version";

    private static final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    /** The root of the storage (the app's external files folder, or its files folder). */
    public static File getBookDir() {
        File dir = App.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = App.getContext().getFilesDir();
        }
        return dir;
    }

    /** Where the templates of the story maker are kept. */
    public static File getTemplateDir() {
        return new File(getBookDir(), "template");
    }

    /** The file stored under key (a path relative to the storage root). */
    public static File getFile(String key) {
        return new File(getBookDir(), key);
    }

    /** The folder of book id. */
    public static File getBookPath(String id) {
        return new File(getBookDir(), id);
    }

    public static boolean exists(String key) {
        return getFile(key).exists();
    }

    /** True when book id has been downloaded whole. */
    public static boolean isDownloaded(String id) {
        return new File(getBookPath(id), VERSION_FILE).isFile();
    }

    /** True when book id can be opened from storage alone (offline). */
    public static boolean checkAvailable(String id) {
        File[] files = getBookPath(id).listFiles();
        return isDownloaded(id) && files != null && files.length > 1;
    }

    /**
     * The single book file (a PDF or EPUB) in a folder, or the file itself when it is one; null when
     * the book is made of pages instead.
     */
    public static File findFile(File folderOrFile) {
        if (folderOrFile == null || !folderOrFile.exists()) {
            return null;
        }
        if (folderOrFile.isFile()) {
            return isBookFile(folderOrFile) ? folderOrFile : null;
        }
        File[] files = folderOrFile.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && isBookFile(files[i])) {
                return files[i];
            }
        }
        return null;
    }

    private static boolean isBookFile(File f) {
        String n = f.getName().toLowerCase();
        return n.endsWith(".pdf") || n.endsWith(".epub");
    }

    /** Deletes the folder of book id with all it holds, and drops its cached bitmaps. */
    public static void delete(String id) {
        deleteTree(getBookPath(id));
        bitmaps.evictAll();
    }

    private static void deleteTree(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteTree(files[i]);
        }
        f.delete();
    }

    /**
     * The bitmap stored under key, else the asset of that path; cached. Null when neither exists or
     * it is no image.
     */
    public static Bitmap loadBitmap(String key) {
        Bitmap b = bitmaps.get(key);
        if (b != null) {
            return b;
        }
        File f = getFile(key);
        if (f.isFile()) {
            b = BitmapFactory.decodeFile(f.getPath());
        } else {
            try (InputStream in = App.getContext().getAssets().open(key)) {
                b = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                b = null;
            }
        }
        if (b != null) {
            bitmaps.put(key, b);
        }
        return b;
    }

    /** Forgets the cached bitmap of key, after its file has been written again. */
    public static void invalidate(String key) {
        bitmaps.remove(key);
    }
}
