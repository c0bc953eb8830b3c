package app;

import tw.com.gardatro.MusicViewActivity;
import tw.com.gardatro.VideoViewActivity;

/** Time to rest: the music or video screen lays its rest alert over the player. */
public final class ShowRestAlertRunnable implements Runnable {

    private final Runnable show;

    public ShowRestAlertRunnable(MusicViewActivity activity, int which) {
        show = () -> MusicViewActivity.showRestAlert(activity);
    }

    public ShowRestAlertRunnable(VideoViewActivity activity, int which) {
        show = () -> VideoViewActivity.showRestAlert(activity);
    }

    @Override
    public void run() {
        show.run();
    }
}
