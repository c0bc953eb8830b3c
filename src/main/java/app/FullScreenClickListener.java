/*
 * Each constructor fixes the click's action once, for its own screen. onClick only runs that
 * action, so what a click does depends only on which constructor built the listener.
 */
package app;

import android.view.View;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.VideoViewActivity;

/** The movie screen's fullscreen button; the video screen's back image, which returns. */
public final class FullScreenClickListener implements View.OnClickListener {

    private final Runnable action;

    public FullScreenClickListener(MovieViewActivity activity, int which) {
        action = () -> MovieViewActivity.toggleFullscreen(activity);
    }

    /**
     * The which argument does not change the action chosen here.
     */
    public FullScreenClickListener(VideoViewActivity activity, int which) {
        action = () -> VideoViewActivity.finishWithResultFromRunnable(activity);
    }

    @Override
    public void onClick(View v) {
        action.run();
    }
}
