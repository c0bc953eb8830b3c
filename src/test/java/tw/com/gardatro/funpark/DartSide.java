package tw.com.gardatro.funpark;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

/** Plays the absent Dart side in the tests: calls a channel and waits for its answer. */
final class DartSide {

    /** One answer: "success", "error" or "notImplemented", with the value or error code. */
    static final class Answer implements MethodChannel.Result {
        String kind;
        Object value;
        String message;

        @Override public void success(Object result) { kind = "success"; value = result; }
        @Override public void error(String code, String msg, Object details) { kind = "error"; value = code; message = msg; }
        @Override public void notImplemented() { kind = "notImplemented"; }

        @Override public String toString() {
            return kind + (value == null ? "" : " " + value) + (message == null ? "" : " (" + message + ")");
        }
    }

    static {
        // the player SDK's services on this machine, set before any player builds its clients
        com.normetor.player.PlayerTestSupport.INSTANCE.getServer();
    }

    private final BinaryMessenger messenger;

    DartSide(MainActivity activity) {
        messenger = activity.getFlutterEngine().getDartExecutor().getDartMessenger();
    }

    MethodChannel channel(String name) {
        return new MethodChannel(messenger, name);
    }

    Answer call(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        channel(channel).invokeMethod(method, arguments, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }
}
