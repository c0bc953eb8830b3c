package app;

import android.view.View;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.MusicViewActivity;
import tw.com.gardatro.VideoViewActivity;

/**
 * The close button of the movie and video screens' rest alert: the alert goes and playback goes
 * on. On the music screen (which): 0 the controller's repeat button, 1 the "repeat" bar of the
 * control panel.
 */
public final class RestAlertClickListener implements View.OnClickListener {

    private final MusicViewActivity music;
    private final int which;
    private final Runnable action;

    public RestAlertClickListener(MovieViewActivity activity, int which) {
        music = null;
        this.which = which;
        action = () -> {
            MovieViewActivity.removeRestAlert(activity);
            MovieViewActivity.resumeAfterRest(activity);
        };
    }

    public RestAlertClickListener(VideoViewActivity activity, int which) {
        music = null;
        this.which = which;
        action = () -> {
            VideoViewActivity.removeRestAlert(activity);
            VideoViewActivity.cleanRestAlert(activity);
        };
    }

    public RestAlertClickListener(MusicViewActivity activity, int which) {
        music = activity;
        this.which = which;
        action = null;
    }

    @Override
    public void onClick(View v) {
        if (music == null) {
            action.run();
        } else if (which == 0) {
            MusicViewActivity.cycleRepeatMode(music, v);
        } else {
            MusicViewActivity.animateRepeat(music);
        }
    }
}
