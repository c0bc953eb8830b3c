/*
 * Forwards size changes of the player's video to the video view's static onVideoSizeChanged.
 */
package app;

import android.media.MediaPlayer;

import tw.com.gardatro.MyVideoView;

/** Hands the player's video size to the video view. */
public final class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {

    private final MyVideoView view;

    public VideoSizeChangedListener(MyVideoView view) {
        this.view = view;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The width and height are not passed on here; only the player goes to the view.
        MyVideoView.onVideoSizeChanged(view, mp);
    }
}
