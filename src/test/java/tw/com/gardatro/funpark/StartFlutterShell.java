/*
 * Runs the shell once and prints each channel answer instead of asserting. A handler on the audio
 * channel prints and acknowledges calls sent back to Dart. The audio calls then run from download
 * to dispose. The intent started by movie is built into SFBlendActivity, whose visible view tree
 * and last player error are printed, and the removal, AR and EPUB channels are called last.
 */
package tw.com.gardatro.funpark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import tw.com.gardatro.funpark.blend.SFBlendActivity;
import tw.com.gardatro.funpark.blend.utils.SFBlendAudioManager;

/**
 * Start example of the Flutter shell: launches MainActivity and plays the absent Dart side by
 * calling its channels, printing each answer and the screens that open.
 * Run: mvn -q test -Dtest=StartFlutterShell
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlutterShell {

    private static final String PLAYER = "funpark.flutter.dev/normeTorPlayer";

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity);
        // Answers success(null) so calls the shell sends toward Dart complete.
        dart.channel(SFBlendAudioManager.CHANNEL).setMethodCallHandler((call, result) -> {
            System.out.println("Dart side received " + call.method);
            result.success(null);
        });
        String audio = SFBlendAudioManager.CHANNEL;
        String mpd = "http://127.0.0.1:9/b1/m1.mpd";

        // The download comes before fileState, so the printed state is for a queued record.
        show(audio, "downloadFile", dart.call(audio, "downloadFile",
                Map.of("bookId", "b1", "mediaId", "m1", "url", mpd, "title", "Song 1")));
        show(audio, "fileState", dart.call(audio, "fileState", Map.of("bookId", "b1", "mediaList", List.of("m1"))));
        show(audio, "playUrl", dart.call(audio, "playUrl", Map.of("hlsPlayUrl", "http://127.0.0.1:9/s1.m3u8",
                "licenseKey", "key", "song", "Song 1", "albumName", "Book 1", "thumbUrl", "")));
        // Shows the source that playUrl loaded into the audio player.
        System.out.println("  audio player loads "
                + SFBlendAudioManager.INSTANCE.getPlayer().getPlaybackManager().getMediaConfigs().get(0).getSource());
        show(audio, "setVolume", dart.call(audio, "setVolume", Map.of("volume", 0.5)));
        show(audio, "getPosition", dart.call(audio, "getPosition", null));
        show(audio, "pause", dart.call(audio, "pause", null));
        show(audio, "stop", dart.call(audio, "stop", null));
        show(audio, "dispose", dart.call(audio, "dispose", null));

        Map<String, Object> book = Map.of("uid", "b1", "name", "Book 1",
                "mediaList", List.of(Map.of("title", "Song 1", "mediaId", "m1", "url", mpd)));
        show(PLAYER, "movie", dart.call(PLAYER, "movie", book));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Builds the screen from the exact intent movie started, so it receives the same
        // extra_book.
        SFBlendActivity blend = Robolectric.buildActivity(SFBlendActivity.class, started).setup().get();
        // Runs posted main-thread work before the tree is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + blend.getClass().getSimpleName() + " plays \"" + blend.book.getName() + "\":");
        print(blend.getWindow().getDecorView(), "  ");
        System.out.println("  player: " + blend.getPlayer().getLastError());

        // Removes the b1/m1 record created by the download at the start.
        show(PLAYER, "removeVideo", dart.call(PLAYER, "removeVideo", Map.of("bookId", "b1", "mediaId", "m1")));
        show("unity.flutter.dev/ar", "open", dart.call("unity.flutter.dev/ar", "open", null));
        show(EpubRepository.CHANNEL, "open", dart.call(EpubRepository.CHANNEL, "open", null));
    }

    /**
     * Answer.toString gives the kind followed by any value and any message in parentheses, for
     * example "success true".
     */
    private static void show(String channel, String method, DartSide.Answer answer) {
        System.out.println(channel + " " + method + " -> " + answer);
    }

    /**
     * Prints visible views depth-first, indenting each level two more spaces; an invisible or gone
     * view returns early, so its whole subtree is skipped.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // An id above 0 excludes View.NO_ID (-1) before its resource entry name is looked up, and
        // TextViews also print their text.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
