package util;

import android.app.Activity;

/**
 * The screen tracker of the Android screens (the music screen attaches itself while shown). Like
 * the scenes' view-name tracker (ASRunScenesListener), it sends nothing anywhere; it only knows
 * the screen attached.
 */
public final class SessionTracker {

    private static final SessionTracker instance = new SessionTracker();

    private Activity screen;

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        return instance;
    }

    public void attach(Activity activity) {
        screen = activity;
    }

    public void detach() {
        screen = null;
    }
}
