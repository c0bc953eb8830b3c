package app;

import android.media.MediaPlayer;

import tw.com.gardatro.MovieViewActivity;

/** A video of the movie screen failed: the screen tries another place or says so. */
public final class ErrorListener implements MediaPlayer.OnErrorListener {

    private final MovieViewActivity activity;

    public ErrorListener(MovieViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MovieViewActivity.handleError(activity, what, extra);
        return true;
    }
}
