package app;

import android.content.DialogInterface;

import tw.com.gardatro.MyVideoView;

/** The button of the video view's own error dialog: the video is over for its listener. */
public final class ErrorDialogListener implements DialogInterface.OnClickListener {

    private final MyVideoView view;

    public ErrorDialogListener(MyVideoView view, int which) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyVideoView.onCompletion(view);
    }
}
