package app;

import android.media.MediaPlayer;

import tw.com.gardatro.VideoViewActivity;

/** A video of the video screen failed: the screen says so. */
public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private final VideoViewActivity activity;

    public VideoErrorListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        VideoViewActivity.showErrorDialog(activity, what);
        return true;
    }
}
