package app;

import android.app.Activity;

/** Runs a share task on the screen's UI thread. */
public final class FacebookShareRunnable implements Runnable {

    private final FacebookShareTask task;

    public FacebookShareRunnable(FacebookShareTask task, int which, Activity activity) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
