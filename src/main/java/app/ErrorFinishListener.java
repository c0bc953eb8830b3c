package app;

import android.content.DialogInterface;

import tw.com.gardatro.VideoViewActivity;

/** The button of the video screen's error dialog: the screen returns its result. */
public final class ErrorFinishListener implements DialogInterface.OnClickListener {

    private final VideoViewActivity activity;

    public ErrorFinishListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        VideoViewActivity.finishWithResultFromErrorRunnable(activity);
    }
}
