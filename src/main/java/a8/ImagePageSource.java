package a8;

import java.io.File;

/** A picture of a book. */
public class ImagePageSource extends PageSource {

    public ImagePageSource(File file) {
        super(file);
    }
}
