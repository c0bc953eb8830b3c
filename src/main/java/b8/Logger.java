/*
 * Writes messages to android.util.Log at the verbose, debug, info, warn and error levels. Methods
 * that take only a message use TAG, the two-argument overloads use the caller's tag, and nothing
 * is kept between calls.
 */
package b8;

import android.util.Log;

/** The app's log, on android.util.Log under one tag unless a caller names its own. */
public final class Logger {

    private static final String TAG = "Funpark";

    private Logger() {
    }

    public static void log(String msg) {
        // String.valueOf logs a null msg as the text "null".
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
