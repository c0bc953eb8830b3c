package app;

import android.media.MediaPlayer;

import tw.com.gardatro.MyVideoView;

/** Hands the end of the player's video to the video view. */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

    private final MyVideoView view;

    public MediaCompletionListener(MyVideoView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MyVideoView.onPlaybackComplete(view);
    }
}
