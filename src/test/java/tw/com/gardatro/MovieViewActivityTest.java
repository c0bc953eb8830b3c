/*
 * Drives the movie screen through PlayerFixture. Before each test, content m1 gets two movie parts
 * with one-byte files and m2 a single empty one, each with a cover, and both are downloaded after
 * the fixture starts. open() goes from the lobby's video icon to the movie shelf, taps the book
 * and takes the MovieViewActivity it started, while lastPlayed() reads the newest entry of the
 * fixture's played list. Tests cover parts playing in order and by tap, fullscreen and sharing,
 * the rest alert's mask over the player, and the error dialog for a missing or an empty file.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.gardatro.ReadingApp.runUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


import event.EventType;
import j7.AppSession;
import tw.com.gardatro.funpark.R;

/** The movie screen, opened from the reading app for a movie the web API replacement serves. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayerFixture.DEVICE)
public class MovieViewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerFixture app;

    @Before
    public void start() throws Exception {
        app = new PlayerFixture(tmp.getRoot());
        app.addContent("m1", "Movie One", "multimedia");
        // Attachments of type 2 are the parts listed on the screen, and the first test expects
        // them to play in the order written here.
        app.write("contents/m1/attachments.json", "{\"items\": [{\"type\": 2, \"title\": \"Part 1\", \"fileName\": \"part1.mp4\"},"
                + " {\"type\": 2, \"title\": \"Part 2\", \"fileName\": \"part2.mp4\"}]}");
        app.write("contents/m1/files/part1.mp4", new byte[]{1});
        app.write("contents/m1/files/part2.mp4", new byte[]{2});
        app.book("m1", "cover.jpg", PlayerFixture.png());
        // m2's only movie is an empty file
        app.addContent("m2", "Movie Two", "multimedia");
        app.write("contents/m2/attachments.json", "{\"items\": [{\"type\": 2, \"title\": \"Only\", \"fileName\": \"only.mp4\"}]}");
        app.write("contents/m2/files/only.mp4", new byte[0]);
        app.book("m2", "cover.jpg", PlayerFixture.png());
        // The downloads come after start(), so each test opens books that are already downloaded.
        app.start();
        app.download("m1");
        app.download("m2");
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The movie chosen on the movie shelf. */
    private MovieViewActivity open(String id) throws InterruptedException {
        app.toShelf("MovieLayer", "icon_videomusic", "camra_icon");
        app.openBook(id);
        // next() hands over the activity the shelf started; its surface is made shown before any
        // test waits for playback.
        MovieViewActivity movie = app.next(MovieViewActivity.class).get();
        PlayerFixture.showSurface(movie.findViewById(R.id.surface_view));
        return movie;
    }

    private String lastPlayed() {
        // An empty string while nothing has played keeps the contains checks false instead of
        // failing on an empty list.
        return app.played.isEmpty() ? "" : app.played.get(app.played.size() - 1);
    }

    @Test
    public void playsTheAttachmentsOneAfterTheOtherAndTheOneTapped() throws Exception {
        MovieViewActivity movie = open("m1");
        runUntil(() -> lastPlayed().contains("part1.mp4"));
        assertEquals("Movie One", ((TextView) movie.findViewById(R.id.title)).getText().toString());
        assertTrue(((ImageView) movie.findViewById(R.id.movie_view_cover_image)).getDrawable() instanceof BitmapDrawable);
        ListView list = movie.findViewById(R.id.movie_view_media_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Part 1", ((TextView) movie.findViewById(R.id.movie_view_media_title)).getText().toString());

        // the first part plays to its end: the next one follows
        runUntil(() -> lastPlayed().contains("part2.mp4"));
        assertEquals("Part 2", ((TextView) movie.findViewById(R.id.movie_view_media_title)).getText().toString());

        // Tapping the first row plays part 1 again, so played reads part1, part2, part1: three
        // entries.
        shadowOf(list).performItemClick(0);
        runUntil(() -> app.played.size() == 3 && lastPlayed().contains("part1.mp4"));
    }

    @Test
    public void fullscreenHidesTheRestAndShareOffersTheMoviesPage() throws Exception {
        MovieViewActivity movie = open("m1");
        MyVideoView video = movie.findViewById(R.id.surface_view);
        runUntil(video::isPlaying);
        // a tap on the video shows the controller
        PlayerFixture.tap(video);
        // Looked up by name among the window's views; each click toggles the header and the player
        // container between gone and visible.
        View fullscreen = PlayerFixture.find(movie.getWindow().getDecorView(), "fullscreen");
        assertTrue(fullscreen.isShown());
        fullscreen.performClick();
        assertEquals(View.GONE, movie.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, movie.findViewById(R.id.player_container).getVisibility());
        fullscreen.performClick();
        assertEquals(View.VISIBLE, movie.findViewById(R.id.header).getVisibility());

        // The next button shares: the chooser is read from app.login's started activities and
        // wraps a text ending in the brief page for id m1, with the movie's title as subject.
        movie.findViewById(R.id.next).performClick();
        Intent chooser = shadowOf(app.login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Movie One", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("brief?id=m1"));
    }

    @Test
    public void theRestAlertCoversThePlayerUntilTheRestIsOverOrItIsClosed() throws Exception {
        MovieViewActivity movie = open("m1");
        MyVideoView video = movie.findViewById(R.id.surface_view);
        runUntil(video::isPlaying);

        // The mask's arrival and removal after each posted event are waited for, not checked at
        // once; playback stops while the mask is up and resumes after it goes.
        AppSession.getInstance().post(EventType.SHOW_REST_ALERT);
        runUntil(() -> movie.findViewById(R.id.rest_alert_mask) != null);
        assertTrue(!video.isPlaying());
        AppSession.getInstance().post(EventType.CLEAN_REST_ALERT);
        runUntil(() -> movie.findViewById(R.id.rest_alert_mask) == null);
        assertTrue(video.isPlaying());

        AppSession.getInstance().post(EventType.SHOW_REST_ALERT);
        runUntil(() -> movie.findViewById(R.id.rest_alert_mask) != null);
        // The alert's own button removes the mask at once, with no wait, and playback goes on.
        movie.findViewById(R.id.rest_alert_button).performClick();
        assertNull(movie.findViewById(R.id.rest_alert_mask));
        assertTrue(video.isPlaying());
    }

    @Test
    public void aPartTheServerDoesNotHaveEndsInTheErrorDialog() throws Exception {
        // The part's file is deleted before the screen opens, so its first part cannot be fetched.
        new File(app.data, "contents/m1/files/part1.mp4").delete();
        open("m1");
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.login.getString(R.string.video_play_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aMovieThatCannotPlayEndsInTheErrorDialogWhoseRetryPlaysItAgain() throws Exception {
        // m2's empty file brings the error dialog after one play attempt; its positive button
        // tries the same file again, making a second entry in played.
        open("m2");
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, app.played.size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.login.getString(R.string.video_play_error), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> app.played.size() == 2);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(lastPlayed().contains("only.mp4"));
    }
}
