package library;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import b8.ImageLoader;

/**
 * The version of each downloaded book, kept in the file "version" of the book's folder: the
 * download writes it when the book is whole, the shelves compare it with the catalogue's.
 */
public final class Book {

    static final String FILE = "version";

    private Book() {
    }

    /** The stored version of book id, or -1 when none is stored. */
    public static int getVersion(String id) {
        File f = new File(ImageLoader.getBookPath(id), FILE);
        try {
            return f.isFile() ? Integer.parseInt(new String(Files.readAllBytes(f.toPath()),
                    StandardCharsets.UTF_8).trim()) : -1;
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
    }

    public static void setVersion(int version, String id) {
        File dir = ImageLoader.getBookPath(id);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, FILE))) {
            out.write(String.valueOf(version).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            b8.Logger.error("cannot store the version of " + id + ": " + e);
        }
    }
}
