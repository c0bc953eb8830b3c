/*
 * Checks the category shelves reached from the lobby: the books they list, their covers, paging,
 * filters, search and what a tap on a book leads to. Each test may build its own data folder
 * first, through data, addBook, zip or write, and start then serves that folder in place of a
 * default one. Books are found by the id in each sprite's addition map, and the shelf's titles are
 * the labels of the node tagged 3000100. Downloads go through DownloadManager, and download waits
 * until a book's files are stored and its task has stopped preparing. Results are read from the
 * layer name, from the session, from the local database and from dialogs and started activities.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import b8.ImageLoader;
import j7.AppSession;
import q7.DownloadManager;
import r7.DownloadTask;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.flow.step.KeywordFilterStep;
import tw.com.gardatro.layer.ASPageControlSprite;
import tw.com.gardatro.pdfImpl.PdfViewer;
import tw.com.gardatro.utilities.NoDefaultSpinner;

/** Job 4: the shelves of the categories, reached from the lobby. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ShelfTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;
    /**
     * Stays null unless a test builds its data before calling start; a non-null value is served in
     * place of a fresh default folder.
     */
    private File data;

    private void start(String account, String password) throws Exception {
        app = ReadingApp.serve(data == null ? ReadingApp.data(tmp.getRoot()) : data)
                .savedAccount(account, password).guideSeen();
        app.launch();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /**
     * Taps a lobby icon and waits 1500 ms for the category layer to come up.
     */
    private static void enter(String icon) throws InterruptedException {
        ReadingApp.tap(ReadingApp.sprite(icon));
        ReadingApp.runFor(1500);
    }

    /** The titles on the shelf's page. */
    private static List<String> titles() {
        return ReadingApp.labels(ReadingApp.find(s -> s.getTag() == 3000100, "the bookcase"));
    }

    /**
     * Matches the sprite whose addition map carries the given book id; the id also serves as
     * find's description.
     */
    private static CCNode book(String id) {
        return ReadingApp.find(s -> id.equals(s.getAddition().get("id")), id);
    }

    /**
     * Waiting only for isDownloaded could continue while the task is still preparing, so both
     * conditions are needed.
     */
    private static void download(String id) throws InterruptedException {
        DownloadManager.enqueue(new DownloadTask(null, id));
        ReadingApp.runUntil(() -> ImageLoader.isDownloaded(id) && DownloadManager.findPreparing(id) == null);
    }

    @Test
    public void aShelfShowsItsBooksWithCoversAndATapGoesToTheBookPageOrTheBook() throws Exception {
        start("reader", "secret");
        enter("icon_story");
        assertEquals("StoryLayer", ReadingApp.layerName());
        assertTrue(titles().containsAll(Arrays.asList("小兔子找朋友", "月亮晚安")));
        assertTrue("the account's tag", ReadingApp.images().contains("total/bookcase_tag/book_Hot.png"));
        // Covers arrive asynchronously; the test waits until at least two images ending in
        // /preview are shown.
        ReadingApp.runUntil(() -> ReadingApp.images().stream().filter(i -> i.endsWith("/preview")).count() >= 2);

        // story-2 is not downloaded, so the tap opens its brief page and makes it the session's
        // current book.
        ReadingApp.tap(book("story-2"));
        ReadingApp.runFor(1000);
        assertEquals("not downloaded: its page", "BookcityBookbriefLayer", ReadingApp.layerName());
        assertEquals("story-2", AppSession.getInstance().currentBookId);

        ReadingApp.tap(ReadingApp.sprite("total/back.png"));
        ReadingApp.runFor(1000);
        // Once story-1 is downloaded, the same kind of tap opens its preview instead of the brief
        // page.
        download("story-1");
        ReadingApp.tap(book("story-1"));
        ReadingApp.runUntil(() -> "StoryPreviewLayer".equals(ReadingApp.layerName()));
    }

    @Test
    public void aGuestsShelfShowsTheBooksToBuyInGreyOnceTheirCoversAreStored() throws Exception {
        data = ReadingApp.data(tmp.getRoot());
        // The guest account may only read story-1 with no tag, so story-2 appears on the shelf as
        // a book to buy.
        ReadingApp.write(data, "accounts/guest.json", "{\"password\": \"guest\", \"loginType\": 1, \"appMode\": 1,"
                + " \"services\": [{\"id\": \"svc5\", \"name\": \"Guest\"}],"
                + " \"available\": [{\"content_id\": \"story-1\", \"buyout\": 0, \"tag\": \"\"}]}");
        start("guest", "guest");
        enter("icon_story");
        // story-2 is for sale: its cover is fetched, then the shelf is drawn again with it in grey
        ReadingApp.runUntil(() -> ReadingApp.image((CCSprite) book("story-2")).startsWith("android.graphics.Bitmap"));
        assertEquals("StoryLayer", ReadingApp.layerName());
    }

    @Test
    public void aDownloadedPdfBookOpensInTheReader() throws Exception {
        data = ReadingApp.data(tmp.getRoot());
        // Adds pdf-1 to the english category and zips a book.pdf into its content, so the download
        // stores a PDF.
        ReadingApp.addBook(data, "reader", "pdf-1", "english", "");
        ReadingApp.zip(new File(data, "contents/pdf-1/book.zip"), "book.pdf", "%PDF-1.4 one page");
        start("reader", "secret");
        download("pdf-1");
        enter("icon_english");
        ReadingApp.tap(book("pdf-1"));
        // The reader opens as a separate activity, so the test waits until an intent has been
        // started.
        ReadingApp.runUntil(() -> shadowOf(app.login()).peekNextStartedActivity() != null);
        Intent reader = shadowOf(app.login()).getNextStartedActivity();
        assertEquals(PdfViewer.class.getName(), reader.getComponent().getClassName());
        assertEquals("english", reader.getStringExtra("Category_type"));
        // The Name extra carries the PDF as a File, and only its name is checked.
        assertEquals("book.pdf", ((File) reader.getSerializableExtra("Name")).getName());
    }

    @Test
    public void theMenuAndSearchFilterTheShelf() throws Exception {
        start("reader", "secret");
        enter("icon_story");
        // This tap comes before the shelf's buttons are used.
        ReadingApp.tap(ReadingApp.sprite("tutorial/004.png"));
        ReadingApp.tap(ReadingApp.sprite("btn_books_more"));
        // Choosing the 最新 filter from the more menu leaves one title, and btn_books_all brings
        // both back.
        ReadingApp.tap(ReadingApp.find(s -> ReadingApp.labels(s).equals(List.of("最新")), "new"));
        ReadingApp.runFor(1500);
        assertEquals(List.of("小兔子找朋友"), titles());

        ReadingApp.tap(ReadingApp.sprite("btn_books_all"));
        ReadingApp.runFor(1500);
        assertEquals(2, titles().size());

        ReadingApp.tap(ReadingApp.sprite("btn_books_more"));
        ReadingApp.tap(ReadingApp.find(s -> ReadingApp.labels(s).equals(List.of("年齡")), "age"));
        // The age filter is a spinner added to the login activity, and index 1 of its adapter
        // holds 6-8.
        NoDefaultSpinner ages = ReadingApp.view(app.login(), NoDefaultSpinner.class);
        assertEquals("6-8", ages.getAdapter().getItem(1));
        ages.setSelection(1);
        ReadingApp.runFor(1500);
        assertEquals(List.of("月亮晚安"), titles());

        EditText search = ReadingApp.view(app.login(), EditText.class);
        search.setText("兔子");
        // The done action on the search box starts the keyword filter, leaving only the book whose
        // title holds the keyword.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ReadingApp.runFor(1500);
        assertEquals(List.of("小兔子找朋友"), titles());

        // the search's own rows, before the shelf's next full load
        new KeywordFilterStep("兔子").execute();
        // Reads the stored tag straight from the contents table, and try-with-resources closes the
        // cursor.
        try (Cursor t = DBRunner.shareInstance().rawQuery("select tag from contents where id = 'story-1'", null)) {
            t.moveToFirst();
            assertEquals("a search keeps the account's tag", "New", t.getString(0));
        }
    }

    @Test
    public void aFullShelfTurnsItsPages() throws Exception {
        data = ReadingApp.data(tmp.getRoot());
        // The eight added poems join the one poem the default data already lists, nine in all.
        for (int i = 1; i <= 8; i++) {
            ReadingApp.addBook(data, "reader", "poem-x" + i, "poems", "");
        }
        start("reader", "secret");
        enter("icon_poem");
        // Page one holds 8 titles, and two page dots show that a second page exists.
        assertEquals(8, titles().size());
        CCNode dots = ReadingApp.node(n -> n instanceof ASPageControlSprite);
        assertEquals(2, dots.getChildren().size());

        CCNode shelf = ReadingApp.find(s -> s.getTag() == 3000100, "the bookcase");
        // A swipe of -300 turns to the second page, which holds the ninth book alone.
        ReadingApp.swipe(shelf, -300);
        ReadingApp.runFor(1000);
        assertEquals(1, titles().size());
    }

    @Test
    public void deleteModeRemovesTheChosenDownloadedBooks() throws Exception {
        start("reader", "secret");
        download("story-1");
        enter("icon_story");
        // Delete mode lists only the downloaded books, and a tap on one adds its id to the
        // session's selected books.
        ReadingApp.tap(ReadingApp.sprite("btn_books_delete.png"));
        ReadingApp.runFor(1500);
        assertEquals("only the downloaded book", List.of("小兔子找朋友"), titles());
        ReadingApp.tap(book("story-1"));
        assertEquals(List.of("story-1"), AppSession.getInstance().selectedBooks);
        ReadingApp.tap(ReadingApp.sprite("btn_books_delete02"));
        ReadingApp.runFor(1000);
        assertFalse(ImageLoader.isDownloaded("story-1"));
    }

    @Test
    public void aNewerVersionAsksBeforeOpeningTheOldOne() throws Exception {
        start("reader", "secret");
        download("story-1");
        // Setting the stored version of the downloaded book to 0 makes the listed version newer,
        // so a tap asks first.
        library.Book.setVersion(0, "story-1");
        enter("icon_story");
        ReadingApp.tap(book("story-1"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新", shadowOf(ask).getTitle().toString());
        // The negative button declines the update and opens the stored copy.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ReadingApp.runUntil(() -> "StoryPreviewLayer".equals(ReadingApp.layerName()));
    }

    @Test
    public void aBookNoLongerTheAccountsIsDeletedWhenTapped() throws Exception {
        data = ReadingApp.data(tmp.getRoot());
        start("reader", "secret");
        download("story-1");
        enter("icon_story");
        // the account lost the book meanwhile (e.g. a lent book given back)
        File f = new File(data, "accounts/reader.json");
        // Replaces story-1's id in the account's data with gone, so the next check finds the
        // account without that book.
        ReadingApp.write(data, "accounts/reader.json", new String(java.nio.file.Files.readAllBytes(f.toPath()),
                java.nio.charset.StandardCharsets.UTF_8).replace("\"story-1\"", "\"gone\""));
        ReadingApp.tap(book("story-1"));
        // The check is asynchronous; a dialog shows, the book's files are removed and the shelf
        // stays open.
        ReadingApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("本書已經歸還，若有需要請重新借閱。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(ImageLoader.isDownloaded("story-1"));
        assertEquals("StoryLayer", ReadingApp.layerName());
    }

    @Test
    public void everyCategoryShelfListsItsOwnBooks() throws Exception {
        data = ReadingApp.data(tmp.getRoot());
        // nickjr-1 and fourk-1 differ from movie-1 only in the last argument, and the expectations
        // below list them in MovieLayer and each in its own layer.
        ReadingApp.addBook(data, "reader", "movie-1", "multimedia", "");
        ReadingApp.addBook(data, "reader", "nickjr-1", "multimedia", "93");
        ReadingApp.addBook(data, "reader", "fourk-1", "multimedia", "135");
        ReadingApp.addBook(data, "reader", "music-1", "music", "");
        start("reader", "secret");
        String[][] shelves = {{"icon_magazine", "小小科學家 第1期"}, {"icon_study", "認識形狀"},
                {"icon_english", "ABC"}, {"icon_poem", "靜夜思"}};
        // Each shelf must list exactly its one book; the icon is used as the assertion message.
        for (String[] s : shelves) {
            enter(s[0]);
            assertEquals(s[0], List.of(s[1]), titles());
            ReadingApp.tap(ReadingApp.sprite("total/back.png"));
            ReadingApp.runFor(1000);
        }
        enter("icon_videomusic");
        // Each row gives the icon, the layer it opens and the titles that layer must list,
        // separated by commas.
        String[][] media = {{"video/camra_icon", "MovieLayer", "Book movie-1,Book nickjr-1,Book fourk-1"},
                {"video/music_icon", "MusicLayer", "Book music-1"}, {"icon_select_nickjr", "NickJr_MovieLayer", "Book nickjr-1"},
                {"icon_select_4k", "FourK_mediaLayer", "Book fourk-1"}};
        for (String[] m : media) {
            ReadingApp.tap(ReadingApp.sprite(m[0]));
            ReadingApp.runFor(1500);
            assertEquals(m[1], ReadingApp.layerName());
            assertEquals(m[1], Arrays.asList(m[2].split(",")), titles());
            ReadingApp.tap(ReadingApp.sprite("total/back.png"));
            ReadingApp.runFor(1000);
            // Back does not always return to the chooser, so the media lobby is entered again when
            // it does not.
            if (!"VideoMusicChooseLayer".equals(ReadingApp.layerName())) {
                enter("icon_videomusic");
            }
        }
    }
}
