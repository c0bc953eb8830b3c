/*
 * Drives one story page through record mode and then plays the recording back as that page's
 * voice, under Robolectric. The test opens story-1, switches to the record button and taps the
 * page to start the countdown. Simulated time is advanced with ReadingApp.runFor so each countdown
 * image and the recorder's state can be checked between steps. A second tap stops the recorder,
 * and sound mode then plays the recorded file.
 */
package tw.com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import b8.AudioManager;
import b8.ImageLoader;

/**
 * Job 6: recording a page after the 3-2-1 countdown, and its playback as the page's voice. The
 * host's recorder writes no sound, so the test puts the recorded file in place before playback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {

    /**
     * Gives each test a fresh folder, which Pages.start uses as the app's data root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ReadingApp app;

    /**
     * Assumes the test has already set app through Pages.start.
     */
    @After
    public void stop() throws Exception {
        app.stop();
    }

    @Test
    public void aPageIsRecordedAfterTheCountdownAndPlayedBackAsItsVoice() throws Exception {
        app = Pages.start(tmp);
        Pages.open("icon_story", "story-1");
        // With a 60000 ms length, any page sound that record mode started would still be playing
        // at the check made 1000 ms later.
        Pages.sounds("story-1", 60000);
        ReadingApp.tap(ReadingApp.sprite("Story/record.png"));
        ReadingApp.runFor(1000);
        assertEquals("no sound of its own in record mode", null, Pages.playing());
        // The first tap on the page starts the countdown, and the second tap below stops the
        // recording.
        Pages.tap(4);
        // The times add up from the tap: 3 is shown by 1050 ms, 2 by 2050 ms, and by 4050 ms the
        // recorder is running and 1 is gone.
        ReadingApp.runFor(1050);
        assertTrue(ReadingApp.images().contains("Story/3.png"));
        ReadingApp.runFor(1000);
        assertTrue(ReadingApp.images().contains("Story/2.png"));
        assertFalse(AudioManager.getInstance().isRecording());
        ReadingApp.runFor(2000);
        assertTrue(AudioManager.getInstance().isRecording());
        assertFalse(ReadingApp.images().contains("Story/1.png"));
        Pages.tap(4);
        assertFalse(AudioManager.getInstance().isRecording());
        // The recording for page 1 goes under the book's own folder as record/1.3gp.
        File recorded = new File(ImageLoader.getBookPath("story-1"), "record/1.3gp");
        assertTrue(recorded.getParentFile().isDirectory());

        // One byte makes the file exist; Pages.sound then gives it a 1000 ms length for playback.
        Files.write(recorded.toPath(), new byte[]{0});
        Pages.sound(recorded, 1000);
        ReadingApp.tap(ReadingApp.sprite("toolbar/sound.png"));
        Pages.tap(1008120);
        ReadingApp.runFor(500);
        assertEquals("1.3gp", Pages.playing());
    }
}
