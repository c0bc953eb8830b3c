package app;

import android.view.View;

import tw.com.gardatro.VideoViewActivity;

/** The back button of the video screen's controller: the screen returns its result. */
public final class BackListener implements View.OnClickListener {

    private final VideoViewActivity activity;

    public BackListener(VideoViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VideoViewActivity.finishWithResultFromRunnable(activity);
    }
}
