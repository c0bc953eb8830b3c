package app;

import android.media.MediaPlayer;

import tw.com.gardatro.MyVideoView;

/** Hands the player's info events to the video view. */
public final class InfoListener implements MediaPlayer.OnInfoListener {

    private final MyVideoView view;

    public InfoListener(MyVideoView view) {
        this.view = view;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        MyVideoView.onInfo(view, mp, what, extra);
        return true;
    }
}
