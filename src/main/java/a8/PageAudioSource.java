package a8;

import java.io.File;

/** A sound of a book. */
public class PageAudioSource extends PageSource {

    public PageAudioSource(File file) {
        super(file);
    }
}
