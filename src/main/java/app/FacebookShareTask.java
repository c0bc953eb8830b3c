/*
 * Holds a session and a share bundle and, when run, hands the bundle to the session's share.
 * FacebookShareRunnable is one caller that runs it.
 */
package app;

import android.app.Activity;
import android.os.Bundle;

import j7.AppSession;

/** Shares a book (the bundle of AppSession.buildShareBundle) through the session's share. */
public final class FacebookShareTask implements Runnable {

    private final AppSession session;
    private final Activity activity;
    private final Bundle params;

    public FacebookShareTask(AppSession session, Activity activity, Bundle params) {
        this.session = session;
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void run() {
        // The bundle goes to the session exactly as it was given to the constructor.
        session.share(params);
    }
}
