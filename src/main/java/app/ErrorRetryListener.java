package app;

import android.content.DialogInterface;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.MusicViewActivity;

/**
 * A player screen's error dialog: the movie screen's retry loads the attachment again; the music
 * screen, whose album was not found, leaves.
 */
public final class ErrorRetryListener implements DialogInterface.OnClickListener {

    private final Runnable action;

    public ErrorRetryListener(MovieViewActivity activity, int which) {
        action = () -> MovieViewActivity.reloadAttachment(activity);
    }

    public ErrorRetryListener(MusicViewActivity activity, int which) {
        action = () -> MusicViewActivity.finishPlayback(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
