/*
 * Builds the file tree that WebApiServer serves: the account JSON, content.json files for each
 * book, a cover, zipped book files, the catalogue, ranking and library lists, all written as UTF-8
 * under dir/webapi. It then starts the server on that folder and stores the server's base URL
 * under BackupUrlProvider's preference file and key.
 */
package tw.com.gardatro.stub;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import account.BackupUrlProvider;

/**
 * Test data for the web API replacement: one account "reader" (password "secret") with a service
 * and a child account, book b1 it may read, book b2 its child borrowed, and book b3 it may not read.
 */
public final class WebApiData {

    /**
     * Not instantiable; only the static methods are used.
     */
    private WebApiData() {
    }

    /** Writes the data into a new folder under dir, starts a server on it and points the app at it. */
    public static WebApiServer start(Context context, File dir) throws IOException {
        File data = new File(dir, "webapi");
        // The available list gives reader b1 only, and the assignment lends b2 to the sub account
        // kid1.
        write(data, "accounts/reader.json", "{\"password\": \"secret\", \"displayName\": \"Reader\","
                + " \"userType\": 1, \"maxAccounts\": 3, \"monthRecommend\": 1, \"billboard\": 1,"
                + " \"subAccounts\": [{\"id\": \"kid1\", \"account\": \"Kid One\"}],"
                + " \"services\": [{\"id\": \"svc1\", \"name\": \"Stories\"}],"
                + " \"ads\": [{\"id\": \"ad1\", \"imageUrl\": \"ads/ad1.png\", \"linkUrl\": \"https://ads.example/1\"}],"
                + " \"available\": [{\"content_id\": \"b1\", \"buyout\": 0, \"tag\": \"New\"}],"
                + " \"assignments\": [{\"sub_account\": \"kid1\", \"content_id\": \"b2\", \"read\": 0, \"due_date\": \"20991231\"}]}");
        write(data, "contents/b1/content.json", "{\"id\": \"b1\", \"name\": \"Story One\", \"version\": 2,"
                + " \"category_id\": \"story\", \"thumb_url\": \"contents/b1/cover.png\", \"author\": \"A. Writer\"}");
        write(data, "contents/b1/cover.png", "cover");
        // Each book.zip holds a single entry, book.pdf, with a short text body.
        zip(new File(data, "contents/b1/book.zip"), "book.pdf", "%PDF-1.4 one page");
        // b2 gets a content.json but no zip.
        write(data, "contents/b2/content.json", "{\"id\": \"b2\", \"name\": \"Borrowed Two\", \"version\": 1,"
                + " \"category_id\": \"story\"}");
        // b3 has a zip, but it is missing from reader's available list and its assignments.
        write(data, "contents/b3/content.json", "{\"id\": \"b3\", \"name\": \"Not Yours\", \"version\": 1,"
                + " \"category_id\": \"english\"}");
        zip(new File(data, "contents/b3/book.zip"), "book.pdf", "%PDF-1.4 other");
        // b1 is tied to age a1 both in ageShip and in monthLike.
        write(data, "catalogue.json", "{\"ages\": [{\"id\": \"a1\", \"name\": \"3-5\", \"sort\": 1}],"
                + " \"ageShip\": [{\"content_id\": \"b1\", \"age_id\": \"a1\"}],"
                + " \"subCategories\": [{\"id\": \"s1\", \"name\": \"Fairy tales\", \"category\": \"故事繪本\"}],"
                + " \"monthLike\": [{\"content_id\": \"b1\", \"age_id\": \"a1\", \"category\": \"story\","
                + " \"subject\": \"animals\", \"eight\": \"1\"}]}");
        write(data, "ranking.json", "{\"week\": [\"b1\"], \"month\": [\"b2\", \"b1\"]}");
        write(data, "libraries.json", "[{\"code\": \"lib1\", \"name\": \"City Library\"}]");
        // The address used is read back through getBaseUrl rather than built from the port
        // argument.
        WebApiServer server = WebApiServer.start(data, 0);
        // commit writes synchronously, unlike apply, so the URL is stored before the server is
        // returned.
        context.getSharedPreferences(BackupUrlProvider.PREFS, Context.MODE_PRIVATE).edit()
                .putString(BackupUrlProvider.KEY_BASE_URL, server.getBaseUrl()).commit();
        return server;
    }

    private static void write(File data, String path, String text) throws IOException {
        File f = new File(data, path);
        // Creates nested folders such as contents/b1; a false result from mkdirs when they already
        // exist is ignored.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void zip(File f, String name, String text) throws IOException {
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
    }
}
