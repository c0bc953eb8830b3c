/*
 * Drives the video screen through a running fixture app. Each test seeds a movie m3 whose
 * content.json names m3 as its own preview_id, walks from the movie shelf to the book page, taps
 * the preview button and picks up the started VideoViewActivity. One test gives the preview file
 * bytes and expects playback on a preview URL, then a result that names the screen and carries the
 * session's last-car flag. The other gives an empty file and expects an error dialog whose
 * positive button finishes the screen.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.gardatro.ReadingApp.runUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import j7.AppSession;
import tw.com.gardatro.funpark.R;

/** The video screen, opened by the book page's preview button for a movie not downloaded yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayerFixture.DEVICE)
public class VideoViewActivityTest {

    /**
     * Gives each test a fresh root for the fixture's files, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Built in start and stopped in stop for each test, so no fixture state is meant to carry
     * between tests.
     */
    private PlayerFixture app;

    @Before
    public void start() throws Exception {
        app = new PlayerFixture(tmp.getRoot());
        app.addContent("m3", "Movie Three", "multimedia");
        // The preview_id points at the movie's own id, which is the id the first test expects at
        // the end of the played path.
        app.write("contents/m3/content.json", "{\"id\": \"m3\", \"name\": \"Movie Three\", \"version\": 1,"
                + " \"category_id\": \"multimedia\", \"preview_id\": \"m3\"}");
        // Called after the content files are written, so they already exist when the app starts.
        app.start();
    }

    @After
    public void stop() throws Exception {
        app.stop();
    }

    /** The movie's preview, from the movie shelf through the book page. */
    private VideoViewActivity preview() throws InterruptedException {
        app.toShelf("MovieLayer", "icon_videomusic", "camra_icon");
        app.tapBook("m3");
        // The layer is awaited by name, and then a fixed 500 ms more is run before the preview
        // sprite is tapped.
        runUntil(() -> "BookcityBookbriefLayer".equals(ReadingApp.layerName()));
        ReadingApp.runFor(500);
        ReadingApp.tap(ReadingApp.sprite("bookcity/btn_preview.png"));
        // The screen is started for a result from the login activity, so waiting until that intent
        // is recorded ensures app.next has an intent to build from.
        runUntil(() -> shadowOf(app.login).peekNextStartedActivityForResult() != null);
        VideoViewActivity video = app.next(VideoViewActivity.class).get();
        PlayerFixture.showSurface(video.findViewById(R.id.surface_view));
        return video;
    }

    @Test
    public void playsThePathToItsEndAndReturnsWhereFrom() throws Exception {
        // Three bytes give a non-empty preview file, in contrast to the empty file in the error
        // test.
        app.write("contents/m3/preview.mp4", new byte[]{1, 2, 3});
        // the English level screen says whether the last car was reached
        AppSession.getInstance().putBoolean("isClickFinalBoatCar", true);
        VideoViewActivity video = preview();
        MyVideoView view = video.findViewById(R.id.surface_view);
        runUntil(view::isPlaying);
        // The first recorded play must be the preview path for m3, not the movie itself.
        assertTrue(app.played.get(0).endsWith("preview?id=m3"));

        // Nothing here closes the screen, so finishing shows that it ends by itself once playback
        // reaches its end.
        runUntil(video::isFinishing);
        Intent result = shadowOf(video).getResultIntent();
        assertEquals("VideoViewActivity", result.getStringExtra("isFromView"));
        assertTrue(result.getBooleanExtra("boolean_isClickFinalBoatCar", false));
    }

    @Test
    public void aPathThatCannotPlayShowsTheErrorAndItsButtonReturns() throws Exception {
        // An empty preview file is the only difference from the playing test, and it is what makes
        // playback fail.
        app.write("contents/m3/preview.mp4", new byte[0]);
        VideoViewActivity video = preview();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(video.getString(R.string.video_play_error), shadowOf(dialog).getMessage().toString());
        // The dialog alone does not close the screen; only its positive button does.
        assertFalse(video.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(video::isFinishing);
        assertEquals("VideoViewActivity", shadowOf(video).getResultIntent().getStringExtra("isFromView"));
        // The default passed is true, so this passes only when the extra is present and false; an
        // absent extra would read as true.
        assertFalse(shadowOf(video).getResultIntent().getBooleanExtra("boolean_isClickFinalBoatCar", true));
    }
}
