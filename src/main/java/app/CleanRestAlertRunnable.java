package app;

import tw.com.gardatro.MusicViewActivity;
import tw.com.gardatro.VideoViewActivity;

/** The rest is over: the player screen takes its rest alert away and plays on. */
public final class CleanRestAlertRunnable implements Runnable {

    private final Runnable clean;

    public CleanRestAlertRunnable(MusicViewActivity activity, int which) {
        clean = () -> {
            MusicViewActivity.removeRestView(activity);
            MusicViewActivity.resetMediaState(activity);
        };
    }

    public CleanRestAlertRunnable(VideoViewActivity activity, int which) {
        clean = () -> {
            VideoViewActivity.removeRestAlert(activity);
            VideoViewActivity.cleanRestAlert(activity);
        };
    }

    @Override
    public void run() {
        clean.run();
    }
}
