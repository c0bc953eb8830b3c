package app;

import tw.com.gardatro.MusicViewActivity;

/** The music screen heard that the album's track list arrived: it loads and plays it. */
public final class AlertEventRunnable implements Runnable {

    private final MusicViewActivity activity;

    public AlertEventRunnable(MusicViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MusicViewActivity.loadTracksAndPlay(activity);
    }
}
