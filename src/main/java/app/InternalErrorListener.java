/*
 * Forwards each media player error to the video view's static onError, passing what and extra but
 * not the player.
 */
package app;

import android.media.MediaPlayer;

import tw.com.gardatro.MyVideoView;

/** Hands the player's errors to the video view. */
public final class InternalErrorListener implements MediaPlayer.OnErrorListener {

    private final MyVideoView view;

    public InternalErrorListener(MyVideoView view) {
        this.view = view;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MyVideoView.onError(view, what, extra);
        // Returning true marks the error as handled, so the player does not also call its
        // completion listener.
        return true;
    }
}
