/*
 * Writes book.json and page files into the folders ImageLoader.getBookPath gives, then reads them
 * back through the book types. The first test checks that the kind field decides the class
 * findById returns, and that a poem's catalog maps a page number to a page index. The second
 * checks subtitle filtering, voice availability, paint-page counting, and which file names resolve
 * to page sources.
 */
package v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import a8.ImagePageSource;
import a8.PageAudioSource;

import b8.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Books read from their downloaded folders: the kind the screens cast to, and what pages show. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

    /**
     * Writes UTF-8 text under the book's folder, creating the folders first.
     */
    private static void write(String id, String name, String text) throws IOException {
        File f = new File(ImageLoader.getBookPath(id), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void eachKindIsReadAsTheClassItsScreensCastTo() throws IOException {
        write("s", "book.json", "{\"kind\": \"story\", \"pages\": [{\"image\": \"a.png\"}]}");
        write("p", "book.json", "{\"kind\": \"poem\", \"language\": \"enUS\", \"pages\": [{\"image\": \"a.png\"},"
                + " {\"image\": \"b.png\"}], \"catalog\": [{\"number\": 2, \"index\": 1}]}");
        write("p", "b.png", "picture");
        write("m", "book.json", "{\"kind\": \"magazine\", \"pages\": [{\"image\": \"a.png\"}]}");

        assertEquals(StoryBook.class, Book.findById("s").getClass());
        // A magazine comes back as plain Book, and an id with no folder comes back as null.
        assertEquals(Book.class, Book.findById("m").getClass());
        assertNull(Book.findById("never-downloaded"));

        // Book2.findById is assigned straight to PoemBook, with no cast.
        PoemBook poem = Book2.findById("p");
        assertEquals("enUS", poem.getLanguage().getCode());
        Book2.PageEntry entry = poem.pages.get(0);
        assertEquals(2, entry.number);
        // The catalog entry with number 2 and index 1 resolves to b.png, the second page image.
        assertEquals(new File(poem.getDirectory(), "b.png"), poem.getPageSource(entry.index).getFile());
    }

    @Test
    public void pagesFollowTheChosenSubtitleAndOfferTheVoicesTheyHave() throws IOException {
        write("v", "book.json", "{\"kind\": \"story\", \"background\": \"bg.wav\", \"pages\": ["
                + "{\"image\": \"a.png\", \"paint\": true, \"sounds\": {\"zhTW\": \"a.wav\"},"
                + " \"labels\": [{\"text\": \"中\", \"lang\": \"zhTW\"}, {\"text\": \"both\"}]},"
                + "{\"image\": \"b.png\", \"labels\": [{\"text\": \"en\", \"lang\": \"enUS\"}]}]}");
        write("v", "bg.wav", "sound");
        write("v", "a.png", "picture");
        StoryBook book = StoryBook.findById("v");
        Page first = book.getPage(0);

        assertEquals(2, first.getLabels().size());
        // After setSubtitle, the first page keeps one of its two labels, and the second page keeps
        // its only label.
        book.setSubtitle(1008114);
        assertEquals(1, first.getLabels().size());
        assertEquals(1, book.getPage(1).getLabels().size());
        assertTrue(book.isSubtitleEnabled(1008114));

        assertTrue(book.isVoiceEnabled(1008117));
        assertFalse(book.isVoiceEnabled(1008119));
        // A sound exists only where the page's sounds map has the code: page 0 has zhTW and page 1
        // has none.
        assertNotNull(first.getSound("zhTW"));
        assertNull(book.getPage(1).getSound("zhTW"));
        // Only the first page sets paint, giving a count of 1.
        assertEquals(1, book.getPaintPageCount());

        // bg.wav and a.png were written, so they resolve to an audio and an image source; b.png is
        // named by page 2 but was never written, so it gives null.
        assertTrue(book.getSource(book.getPageKey().getBackgroundKey()) instanceof PageAudioSource);
        assertTrue(book.getSource("a.png") instanceof ImagePageSource);
        assertNull(book.getSource("b.png"));
    }
}
