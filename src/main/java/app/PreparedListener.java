package app;

import android.media.MediaPlayer;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.MyVideoView;
import tw.com.gardatro.VideoViewActivity;

/**
 * A video is ready: the video view takes it; the movie screen enables its buttons; the video
 * screen shows the picture.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private final MyVideoView view;
    private final Runnable action;

    public PreparedListener(MovieViewActivity activity) {
        view = null;
        action = () -> MovieViewActivity.enableControls(activity);
    }

    public PreparedListener(VideoViewActivity activity, int which) {
        view = null;
        action = () -> VideoViewActivity.clearVideoBackground(activity);
    }

    public PreparedListener(MyVideoView view, int which) {
        this.view = view;
        action = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (view != null) {
            MyVideoView.onPrepared(view, mp);
        } else {
            action.run();
        }
    }
}
