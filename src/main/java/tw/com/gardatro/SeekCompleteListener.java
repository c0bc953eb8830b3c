package tw.com.gardatro;

import android.media.MediaPlayer;

import b8.Logger;

/** Logs where a seek of the video view's player ended. */
final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    private final MyVideoView view;

    SeekCompleteListener(MyVideoView view) {
        this.view = view;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.debug("seek complete: " + view.getCurrentPosition());
    }
}
