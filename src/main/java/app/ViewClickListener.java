package app;

import android.view.View;

import tw.com.gardatro.MusicViewActivity;
import tw.com.gardatro.pdfImpl.PdfViewer;

/**
 * The PDF reader's back button, which returns; on the music screen (which): 0 the day bar of the
 * control panel, 1 the back button.
 */
public final class ViewClickListener implements View.OnClickListener {

    private final Runnable action;

    public ViewClickListener(PdfViewer viewer, int which) {
        action = () -> PdfViewer.finishWithResult(viewer);
    }

    public ViewClickListener(MusicViewActivity activity, int which) {
        action = which == 0 ? () -> MusicViewActivity.switchToDayMode(activity)
                : () -> MusicViewActivity.finishPlayback(activity);
    }

    @Override
    public void onClick(View v) {
        action.run();
    }
}
