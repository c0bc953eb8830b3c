package v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.BackupUrlProvider;
import b8.ImageLoader;
import event.EventType;
import j7.AppSession;
import q7.DownloadManager;
import r7.DownloadTask;
import token.LoginToken;
import tw.com.gardatro.db.DbBookHelper;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.stub.WebApiServer;

/** A book the web API replacement serves is downloaded by the app and read page by page. */
@RunWith(RobolectricTestRunner.class)
public class ServedBookTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebApiServer server;
    private volatile boolean signedIn;

    @Before
    public void start() throws Exception {
        for (Field f : new Field[]{AppSession.class.getDeclaredField("instance"),
                DbBookHelper.class.getDeclaredField("_dbHelper")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // the served books, and an account that may read two of them
        File data = new File(tmp.getRoot(), "data");
        Path from = new File("stubs/tw/com/gardatro/stub/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        write(data, "accounts/reader.json", "{\"password\": \"secret\", \"displayName\": \"Reader\","
                + " \"services\": [{\"id\": \"svc1\", \"name\": \"Books\"}], \"subAccounts\": [],"
                + " \"available\": [{\"content_id\": \"story-1\", \"buyout\": 0}, {\"content_id\": \"poem-1\", \"buyout\": 0}]}");
        write(data, "catalogue.json", "{\"ages\": [], \"ageShip\": [], \"subCategories\": [], \"monthLike\": []}");
        write(data, "ranking.json", "{\"week\": [], \"month\": []}");
        write(data, "libraries.json", "[]");
        server = WebApiServer.start(data, 0);
        RuntimeEnvironment.getApplication().getSharedPreferences(BackupUrlProvider.PREFS, 0).edit()
                .putString(BackupUrlProvider.KEY_BASE_URL, server.getBaseUrl()).commit();
        AppSession.getInstance().addListener((RunningObjectUIListener) (source, args) -> {
            if (source == EventType.SPLASH_PROGRESS && args.length > 0 && Float.valueOf(100f).equals(args[0])) {
                signedIn = true;
            }
        });
        AppSession.getInstance().login(new LoginToken("reader", "secret"));
        pump(() -> signedIn);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void write(File data, String path, String text) throws IOException {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void pump(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void aDownloadedStoryIsReadToItsLastPage() throws Exception {
        DownloadManager.enqueue(new DownloadTask(null, "story-1"));
        pump(() -> ImageLoader.isDownloaded("story-1"));

        StoryBook book = Book.findById("story-1");
        book.setCurrentPage(0);
        assertTrue(book.getCoverFile().isFile());
        int pages = 1;
        for (; book.hasNextPage(); pages++) {
            book.setCurrentPage(book.getCurrentPageIndex() + 1);
            Page page = book.getPage(book.getCurrentPageIndex());
            assertTrue(page.getFile().isFile());
            assertFalse(page.getLabels().isEmpty());
        }
        assertEquals(book.getPageCount(), pages);
        assertTrue(book.hasPreviousPage());
    }
}
