package app;

import tw.com.gardatro.MovieViewActivity;

/** Time to rest: the movie screen lays its rest alert over the movie. */
public final class RestAlertRunnable implements Runnable {

    private final MovieViewActivity activity;

    public RestAlertRunnable(MovieViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MovieViewActivity.showRestAlert(activity);
    }
}
