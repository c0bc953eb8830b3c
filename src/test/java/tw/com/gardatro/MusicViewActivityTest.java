/*
 * Drives the music screen and MusicService through PlayerFixture. Before each test album a1 gets
 * three silent MP3 tracks, a cover and one lyrics file per song, and is downloaded; a MusicService
 * built by Robolectric is then registered as what binding to that service returns. open() walks
 * from the lobby's music icon to the shelf, taps the album and hands over the controller of the
 * MusicViewActivity it started. playing() reads the track uri from the service's player only while
 * it plays. Tests cover track order, covers and lyrics, a missing file, repeat and shuffle modes,
 * the night control panel, the rest alert, and going back.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.gardatro.PlayerFixture.find;
import static tw.com.gardatro.ReadingApp.runUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import event.EventType;
import j7.AppSession;
import tw.com.gardatro.funpark.R;
import tw.com.gardatro.layer.RunningObjectUIListener;

/** The music screen and its service, opened from the reading app for an album it downloaded. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = PlayerFixture.DEVICE)
public class MusicViewActivityTest {

    /**
     * The tests check only the start of these texts as shown, so each must read back whole from
     * its own encoding, Big5 or UTF-8.
     */
    private static final String LYRICS_A = "小星星，亮晶晶，滿天都是小星星。\n掛在天上放光明，好像許多小眼睛。";
    private static final String LYRICS_B = "兩隻老虎，兩隻老虎，跑得快，跑得快。\n一隻沒有眼睛，一隻沒有尾巴，真奇怪！";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private PlayerFixture app;
    private MusicService service;

    @Before
    public void start() throws Exception {
        app = new PlayerFixture(tmp.getRoot());
        app.addContent("a1", "Album One", "music");
        app.write("contents/a1/attachments.json", "{\"items\": [{\"type\": 1, \"title\": \"Song A\", \"fileName\": \"songa.mp3\"},"
                + " {\"type\": 1, \"title\": \"Song B\", \"fileName\": \"songb.mp3\"},"
                + " {\"type\": 1, \"title\": \"Song C\", \"fileName\": \"songc.mp3\"}]}");
        // Songs A and B last about three seconds, so they are seen playing before they end; song C
        // lasts about 0.3 s, so it ends quickly in the repeat test.
        app.write("contents/a1/files/songa.mp3", mp3(3000));
        app.write("contents/a1/files/songb.mp3", mp3(3000));
        app.write("contents/a1/files/songc.mp3", mp3(300));
        // the album's book: a cover and lyrics per song, one in Big5, one in UTF-8
        app.book("a1", "songa.jpg", PlayerFixture.png(), "songa.txt", LYRICS_A.getBytes(Charset.forName("Big5")),
                "songb.txt", LYRICS_B.getBytes(StandardCharsets.UTF_8), "songc.txt", "la la la".getBytes(StandardCharsets.UTF_8));
        app.start();
        app.download("a1");

        // the system: it runs the music service and binds it to whoever asks
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(null));
    }

    @After
    public void stop() throws Exception {
        // Playback is stopped on the service built here before the fixture itself is stopped.
        service.stopPlayback();
        app.stop();
    }

    /** About ms milliseconds of silence as MP3 (MPEG-1 layer III, 32 kbit/s, 32 kHz, mono). */
    private static byte[] mp3(int ms) {
        // ms / 36 counts frames of about 36 ms each, and the extra one keeps at least one frame
        // for short or zero lengths: mp3(3000) makes 3000 / 36 + 1 = 84 frames of 144 bytes, 12096
        // bytes, and mp3(300) makes 9 frames, 1296 bytes.
        int frames = ms / 36 + 1;
        byte[] out = new byte[frames * 144];
        for (int i = 0; i < frames; i++) {
            // Each frame starts with the same four header bytes, and the rest of its 144 bytes
            // stay zero.
            out[i * 144] = (byte) 0xFF;
            out[i * 144 + 1] = (byte) 0xFB;
            out[i * 144 + 2] = (byte) 0x18;
            out[i * 144 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /** The album chosen on the music shelf. */
    private ActivityController<MusicViewActivity> open() throws InterruptedException {
        app.toShelf("MusicLayer", "icon_videomusic", "music_icon");
        app.openBook("a1");
        return app.next(MusicViewActivity.class);
    }

    /** The track the service's player plays, while it plays. */
    private String playing() {
        // Returns an empty string while paused or without a player, so a runUntil on contains
        // waits for actual playback.
        if (service.getPlayer() == null || !service.getPlayer().isPlaying()) {
            return "";
        }
        MediaItem item = service.getPlayer().getCurrentMediaItem();
        // The current media item's uri names the track's file, which the tests match by file name.
        return item == null ? "" : item.playbackProperties.uri.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheAlbumsTracksWithTheirCoversAndLyrics() throws Exception {
        MusicViewActivity music = open().get();
        // Song A is the first attachment and is expected to start by itself.
        runUntil(() -> playing().contains("songa.mp3"));
        assertEquals("Album One", text(music, R.id.title));
        assertEquals("Song A", text(music, R.id.sf_track_name_text));
        assertEquals(3, ((ListView) music.findViewById(R.id.sf_story_book_list)).getAdapter().getCount());
        assertTrue(music.findViewById(R.id.sf_audio_cover_img).getBackground() instanceof BitmapDrawable);
        assertTrue(text(music, R.id.sf_audio_description_text).startsWith("小星星，亮晶晶"));

        // Controller buttons are found by name among the window's views; next and previous move
        // one track in list order.
        View next = find(music.getWindow().getDecorView(), "next");
        next.performClick();
        runUntil(() -> playing().contains("songb.mp3"));
        assertEquals("Song B", text(music, R.id.sf_track_name_text));
        assertTrue(text(music, R.id.sf_audio_description_text).startsWith("兩隻老虎"));

        find(music.getWindow().getDecorView(), "previous").performClick();
        runUntil(() -> playing().contains("songa.mp3"));

        View play = find(music.getWindow().getDecorView(), "play");
        play.performClick();
        // The first tap on play sets the service state to 4 at once, while the second tap's state
        // 3 is waited for.
        assertEquals(4, service.playbackState);
        play.performClick();
        runUntil(() -> service.playbackState == 3);

        // Row 2 is the third attachment, Song C.
        shadowOf((ListView) music.findViewById(R.id.sf_story_book_list)).performItemClick(2);
        runUntil(() -> playing().contains("songc.mp3"));
    }

    @Test
    public void aTrackTheServerDoesNotHaveEndsInTheErrorDialogWithTheListFree() throws Exception {
        // Deleting the first track's file before opening makes its playback fail; the wait
        // searches every shown dialog for an AlertDialog whose message is the error string.
        new File(app.data, "contents/a1/files/songa.mp3").delete();
        MusicViewActivity music = open().get();
        String error = music.getString(R.string.sf_music_play_error);
        runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && error.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        // The track list stays enabled after the failure.
        assertTrue(music.findViewById(R.id.sf_story_book_list).isEnabled());
    }

    @Test
    public void aTrackThatEndsIsFollowedAsTheRepeatAndShuffleModesSay() throws Exception {
        MusicViewActivity music = open().get();
        runUntil(() -> playing().contains("songa.mp3"));
        View decor = music.getWindow().getDecorView();
        ImageView repeat = (ImageView) find(decor, "repeat");
        // The repeat button sits two levels under the controller, whose mode fields the test
        // reads.
        MyMusicController controller = (MyMusicController) repeat.getParent().getParent();
        assertEquals(MyMusicController.RepeatMode.ONCE, controller.repeatMode);

        // once: each track to the next, and none after the last
        runUntil(() -> playing().contains("songb.mp3"));
        shadowOf((ListView) music.findViewById(R.id.sf_story_book_list)).performItemClick(2);
        runUntil(() -> playing().contains("songc.mp3"));
        // Two seconds outlast song C's 0.3 s.
        ReadingApp.runFor(2000);
        assertEquals("", playing());

        // all: the last track is followed by the first
        repeat.performClick();
        assertEquals(MyMusicController.RepeatMode.ALL, controller.repeatMode);
        shadowOf((ListView) music.findViewById(R.id.sf_story_book_list)).performItemClick(2);
        runUntil(() -> playing().contains("songa.mp3"));

        // one song: it plays again; a fourth tap is back to once
        repeat.performClick();
        assertEquals(MyMusicController.RepeatMode.SINGLE_SONG, controller.repeatMode);
        repeat.performClick();
        assertEquals(MyMusicController.RepeatMode.ONCE, controller.repeatMode);

        // One shuffle tap gives random and the next gives circle.
        ImageView shuffle = (ImageView) find(decor, "shuffle");
        shuffle.performClick();
        assertEquals(MyMusicController.ShuffleMode.RANDOM, controller.shuffleMode);
        shuffle.performClick();
        assertEquals(MyMusicController.ShuffleMode.CIRCLE, controller.shuffleMode);
    }

    @Test
    public void theControlPanelPlaysItsButtonsAndTurnsToNight() throws Exception {
        MusicViewActivity music = open().get();
        runUntil(() -> playing().contains("songa.mp3"));
        // The options button opens the panel with its icon bar, and the service state is 4 once
        // the panel is open.
        music.findViewById(R.id.sf_button_options).performClick();
        assertFalse(music.findViewById(R.id.sf_mv_iconbar) == null);
        assertEquals(4, service.playbackState);

        ImageView night = music.findViewById(R.id.sf_mv_iconbar);
        // The icon bar turns the panel to night: its drawable becomes the night one and play
        // sounds the night click. The second bar turns the panel back to day, with the day
        // drawable and sound.
        night.performClick();
        assertEquals(R.drawable.sf_iconbar_night, shadowOf(night.getDrawable()).getCreatedFromResId());
        music.findViewById(R.id.sf_mv_bar_play).performClick();
        assertEquals(R.raw.sf_mv_btn_play_night, org.cocos2d.sound.SoundEngine.sharedEngine().getLastPlaySoundId());
        music.findViewById(R.id.sf_mv_iconbar2).performClick();
        assertEquals(R.drawable.sf_iconbar_day, shadowOf(night.getDrawable()).getCreatedFromResId());
        music.findViewById(R.id.sf_mv_bar_play).performClick();
        assertEquals(R.raw.sf_mv_btn_play_day, org.cocos2d.sound.SoundEngine.sharedEngine().getLastPlaySoundId());
    }

    @Test
    public void theRestAlertPausesUntilTheRestIsOver() throws Exception {
        MusicViewActivity music = open().get();
        runUntil(() -> playing().contains("songa.mp3"));
        // The alert layout is waited for after the posted event, and with it showing the state is
        // 4.
        AppSession.getInstance().post(EventType.SHOW_REST_ALERT);
        runUntil(() -> music.findViewById(R.id.sf_alert_layout) != null);
        assertEquals(4, service.playbackState);
        // Its close button removes the layout at once, and the state returns to 3 later.
        music.findViewById(R.id.sf_rest_close_btn).performClick();
        assertTrue(music.findViewById(R.id.sf_alert_layout) == null);
        runUntil(() -> service.playbackState == 3);
    }

    @Test
    public void backReturnsToTheMusicShelfAndStopsTheService() throws Exception {
        ActivityController<MusicViewActivity> c = open();
        MusicViewActivity music = c.get();
        runUntil(() -> playing().contains("songa.mp3"));

        // Back finishes the screen, leaves the service in state 0 and returns a result naming
        // MusicViewActivity.
        music.findViewById(R.id.sf_button_back).performClick();
        assertTrue(music.isFinishing());
        assertEquals(0, service.playbackState);
        Intent result = shadowOf(music).getResultIntent();
        assertEquals("MusicViewActivity", result.getStringExtra("isFromView"));
        // the music shelf, not the screen that listened last, hears the UI's events again
        AppSession.getInstance().addListener((RunningObjectUIListener) (source, args) -> { });
        // The result is fed to app.login as if the music screen had ended. This sets read123 in
        // the session and makes the reading layer the UI listener again, replacing the one just
        // added.
        shadowOf(app.login).receiveResult(new Intent(app.login, MusicViewActivity.class), Activity.RESULT_OK, result);
        assertTrue(AppSession.getInstance().getBoolean("read123"));
        assertEquals(ReadingApp.layer(), AppSession.getInstance().getUIListener());
    }
}
