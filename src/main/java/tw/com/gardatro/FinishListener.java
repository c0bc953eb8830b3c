package tw.com.gardatro;

import android.view.View;

/** The stop button of the video screen's controller: the screen returns its result. */
final class FinishListener implements View.OnClickListener {

    private final VideoViewActivity activity;

    FinishListener(VideoViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        VideoViewActivity.finishWithResultFromStartRunnable(activity);
    }
}
