/*
 * Exercises MainActivity's platform channels as the Dart side would, through DartSide, which
 * invokes a method and idles the main looper before reading the answer. The player channel opens
 * SFBlendActivity with a serialized book and removes downloaded videos. The audio channel queues
 * downloads through GlobalDownloadManager and its offline records, reports file states, and drives
 * the SDK player held by SFBlendAudioManager, along with its notification and SFBlendAudioService.
 * The AR channel starts another app only when the package manager can resolve a launcher for it.
 * Each test builds a fresh MainActivity.
 */
package tw.com.gardatro.funpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.exoplayer2.offline.DownloadService;
import com.normetor.player.playback.presentation.model.MediaConfig;
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.com.gardatro.funpark.blend.SFBlendActivity;
import tw.com.gardatro.funpark.blend.utils.GlobalDownloadManager;
import tw.com.gardatro.funpark.blend.utils.OfflineRecord;
import tw.com.gardatro.funpark.blend.utils.SFBlendAudioManager;
import tw.com.gardatro.funpark.blend.utils.SFBlendAudioService;
import tw.com.gardatro.funpark.utils.SFBook;
import tw.com.gardatro.funpark.utils.SFBookMediaItem;

/** Each job of the Flutter shell, run from MainActivity through its channels. */
@RunWith(RobolectricTestRunner.class)
public class FlutterShellTest {

    /**
     * These names must match the channels MainActivity answers on; AUDIO is taken from the
     * manager's own constant.
     */
    private static final String PLAYER = "funpark.flutter.dev/normeTorPlayer";
    private static final String AUDIO = SFBlendAudioManager.CHANNEL;
    /**
     * The tests only compare this URL with what is stored, sent or loaded; none of them waits for
     * content from it.
     */
    private static final String MPD = "http://127.0.0.1:9/b1/m1.mpd";

    private MainActivity activity;
    private DartSide dart;

    @Before
    public void launch() {
        // setup takes the activity through create, start and resume before DartSide reads the
        // messenger of its Flutter engine.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity);
    }

    /**
     * Queues a download with the fixed MPD URL, so that later calls in a test have an offline
     * record for bookId and mediaId.
     */
    private DartSide.Answer download(String bookId, String mediaId) {
        return dart.call(AUDIO, "downloadFile", Map.of("bookId", bookId, "mediaId", mediaId, "url", MPD, "title", "Song"));
    }

    /**
     * Fetched through getInstance on every use rather than kept in a field.
     */
    private GlobalDownloadManager downloads() {
        return GlobalDownloadManager.getInstance(activity);
    }

    @Test
    public void movieOpensTheBlendScreenWithTheBookAndFailsWithoutOne() {
        Map<String, Object> book = Map.of("uid", "b1", "name", "Book 1",
                "mediaList", List.of(Map.of("title", "Song 1", "mediaId", "m1", "url", MPD)));
        // The answer's value is true, and the only check on what opened is the next started
        // activity.
        assertEquals(true, dart.call(PLAYER, "movie", book).value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SFBlendActivity.class.getName(), started.getComponent().getClassName());
        SFBook sent = (SFBook) started.getSerializableExtra("extra_book");
        assertEquals("b1", sent.getUid());
        assertEquals("m1", sent.getMediaList().get(0).getMediaId());

        // getNextStartedActivity consumes what it returns, so null here means the failed call
        // started nothing new.
        DartSide.Answer none = dart.call(PLAYER, "movie", null);
        assertEquals("error", none.kind);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theBlendScreenLoadsTheBooksMediaIntoThePlayer() {
        SFBook book = new SFBook("b1", "Book 1", null,
                List.of(new SFBookMediaItem("Song 1", "m1", MPD)));
        Intent intent = new Intent(activity, SFBlendActivity.class).putExtra("extra_book", book);
        SFBlendActivity blend = Robolectric.buildActivity(SFBlendActivity.class, intent).setup().get();
        // Index 0 is the first item of the book's mediaList, so its URL and title come from that
        // item.
        MediaConfig media = blend.getPlayer().getPlaybackManager().getMediaConfigs().get(0);
        assertEquals(MPD, media.getSource().getUrl());
        assertEquals("Song 1", media.getTitle());
    }

    @Test
    public void removeVideoRemovesADownloadedRecordAndItsFiles() {
        // Downloads first so there is a record to remove.
        download("r1", "m1");
        DartSide.Answer removed = dart.call(PLAYER, "removeVideo", Map.of("bookId", "r1", "mediaId", "m1"));
        assertEquals(true, removed.value);
        assertNull(downloads().getOfflineRecordManager().getRecord("r1", "m1"));
        // Removal reaches the download service with ACTION_REMOVE_DOWNLOAD and the MPD URL as the
        // content id.
        Intent remove = lastDownloadServiceIntent();
        assertEquals(DownloadService.ACTION_REMOVE_DOWNLOAD, remove.getAction());
        assertEquals(MPD, remove.getStringExtra(DownloadService.KEY_CONTENT_ID));

        // A second removal of the same pair answers false because the record is gone. Leaving out
        // mediaId gives an error whose code, held in value, is INVALID_ARGUMENTS.
        assertEquals(false, dart.call(PLAYER, "removeVideo", Map.of("bookId", "r1", "mediaId", "m1")).value);
        assertEquals("INVALID_ARGUMENTS", dart.call(PLAYER, "removeVideo", Map.of("bookId", "r1")).value);
    }

    /**
     * Drains every started-service intent and keeps the last one whose class ends in
     * UniDownloadService; this returns null if there is none, and later calls see only newer
     * intents.
     */
    private Intent lastDownloadServiceIntent() {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().endsWith("UniDownloadService")) last = next;
        }
        return last;
    }

    @Test
    public void downloadsAreQueuedTrackedAndDeletedThroughTheAudioChannel() {
        assertEquals("success", download("d1", "m1").kind);
        OfflineRecord record = downloads().getOfflineRecordManager().getRecord("d1", "m1");
        assertEquals(MPD, record.getMpdUrl());
        assertEquals(DownloadService.ACTION_ADD_DOWNLOAD, lastDownloadServiceIntent().getAction());
        // Both m1, which was just queued, and m2, which was never requested, report state 2.
        Map<?, ?> state = (Map<?, ?>) dart.call(AUDIO, "fileState",
                Map.of("bookId", "d1", "mediaList", List.of("m1", "m2"))).value;
        assertEquals(Map.of("m1", 2, "m2", 2), state.get("stateList"));

        // Saving a copy with the last argument true moves m1's state from 2 to 0.
        downloads().getOfflineRecordManager().saveRecord(record.copy(record.getBookId(), record.getMediaId(),
                record.getTitle(), record.getId(), record.getMpdUrl(), true));
        state = (Map<?, ?>) dart.call(AUDIO, "fileState", Map.of("bookId", "d1", "mediaList", List.of("m1"))).value;
        assertEquals(Map.of("m1", 0), state.get("stateList"));

        // The first delete answers true and removes the record; the second finds none and answers
        // false.
        assertEquals(true, dart.call(AUDIO, "deleteFile", Map.of("bookId", "d1", "mediaId", "m1")).value);
        assertNull(downloads().getOfflineRecordManager().getRecord("d1", "m1"));
        assertEquals(false, dart.call(AUDIO, "deleteFile", Map.of("bookId", "d1", "mediaId", "m1")).value);
    }

    @Test
    public void theAudioChannelDrivesTheSdkPlayer() {
        List<String> toDart = new ArrayList<>();
        // Records calls the platform side makes toward Dart on the audio channel, such as onPause
        // after a pause.
        dart.channel(AUDIO).setMethodCallHandler((call, result) -> toDart.add(call.method));
        Map<String, Object> song = Map.of("hlsPlayUrl", "http://127.0.0.1:9/s1.m3u8",
                "licenseKey", "audio-key", "song", "Song A", "albumName", "Book A");
        // Set up before playUrl so the media session and stop checks below have a service to read.
        SFBlendAudioService service = Robolectric.setupService(SFBlendAudioService.class);
        // song and albumName become the notification's title and text, and hlsPlayUrl becomes an
        // HLS source that starts playing when ready.
        assertEquals("success", dart.call(AUDIO, "playUrl", song).kind);
        Notification shown = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Song A", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Book A", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        UniPlayerImpl player = SFBlendAudioManager.INSTANCE.getPlayer();
        MediaConfig media = player.getPlaybackManager().getMediaConfigs().get(0);
        assertEquals("http://127.0.0.1:9/s1.m3u8", media.getSource().getUrl());
        assertEquals(MediaConfig.Protocol.HLS, media.getSource().getProtocol());
        assertTrue(player.getPlayWhenReady());

        // Volume is clamped to the range 0 to 1: 1.5 reads back as 1 and -0.2 as 0.
        dart.call(AUDIO, "setVolume", Map.of("volume", 1.5));
        assertEquals(1f, player.getCurrentVolume(), 0f);
        dart.call(AUDIO, "setVolume", Map.of("volume", -0.2));
        assertEquals(0f, player.getCurrentVolume(), 0f);

        dart.call(AUDIO, "pause", null);
        assertFalse(player.getPlayWhenReady());
        // Up to here, only pause has sent a call back to Dart.
        assertEquals(List.of("onPause"), toDart);
        dart.call(AUDIO, "play", null);
        assertTrue(player.getPlayWhenReady());
        dart.call(AUDIO, "stop", null);
        assertFalse(player.getPlayWhenReady());
        dart.call(AUDIO, "seek", Map.of("position", 5000));
        Map<?, ?> position = (Map<?, ?>) dart.call(AUDIO, "getPosition", null).value;
        // The position comes back as a Long, so the expected values are long literals; seeking to
        // 5000 reads back 5000, and duration reads 0.
        assertEquals(5000L, position.get("position"));
        assertEquals(0L, position.get("duration"));
        assertEquals(true, dart.call(AUDIO, "music", null).value);
        // A method the channel does not handle answers notImplemented instead of an error.
        assertEquals("notImplemented", dart.call(AUDIO, "rewind", null).kind);

        // dispose deactivates the media session and makes the service stop itself, which shows up
        // as a stopped-service intent.
        dart.call(AUDIO, "dispose", null);
        assertFalse(service.getMediaSession().isActive());
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent stopped = shadowOf(activity).getNextStoppedService();
        // The regex strips everything up to the last dot, so a short class name with or without a
        // package prefix both compare as SFBlendAudioService.
        assertEquals("SFBlendAudioService", stopped.getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void offlinePlayPlaysADownloadedRecordAndAnswersWhenItCannot() {
        Map<String, Object> args = Map.of("bookId", "o1", "mediaId", "m1", "licenseKey", "offline-key", "song", "Song 1");
        // With no record yet, offlinePlay answers the string "0", and with only bookId it answers
        // the INVALID_ARGUMENTS error code.
        assertEquals("0", dart.call(AUDIO, "offlinePlay", args).value);
        assertEquals("INVALID_ARGUMENTS", dart.call(AUDIO, "offlinePlay", Map.of("bookId", "o1")).value);

        download("o1", "m1");
        // After a download exists, the same arguments answer true and put the player in offline
        // mode on the record's MPD URL.
        assertEquals(true, dart.call(AUDIO, "offlinePlay", args).value);
        UniPlayerImpl player = SFBlendAudioManager.INSTANCE.getPlayer();
        assertTrue(player.getPlaybackManager().isOffline());
        assertEquals(MPD, player.getPlaybackManager().getMediaConfigs().get(0).getSource().getUrl());
    }

    @Test
    public void theArChannelLaunchesTheArAppWhenItIsInstalled() {
        // With no launcher for the AR package, open answers false.
        assertEquals(false, dart.call("unity.flutter.dev/ar", "open", null).value);

        ComponentName ar = new ComponentName("tw.com.gardatro.funparkar", "tw.com.gardatro.funparkar.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Adds the activity and a MAIN/LAUNCHER filter for it, so the package manager can resolve
        // a launch intent for that package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(ar);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(ar, launcher);
        assertEquals(true, dart.call("unity.flutter.dev/ar", "open", null).value);
        assertEquals(ar, shadowOf(activity).getNextStartedActivity().getComponent());
    }
}
