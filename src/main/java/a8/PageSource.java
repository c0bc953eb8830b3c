package a8;

import java.io.File;

/**
 * A file of a book (a picture or a sound) that its pages show or play, found in the book's folder.
 */
public class PageSource {

    private final File file;

    public PageSource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    /** The books of this format keep their files plain. */
    public boolean isEncrypted() {
        return false;
    }
}
