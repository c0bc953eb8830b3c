package app;

import android.content.DialogInterface;

import tw.com.gardatro.MusicViewActivity;

/** The retry button of the music screen's playback error: plays the track again. */
public final class RetryPlaybackListener implements DialogInterface.OnClickListener {

    private final MusicViewActivity activity;

    public RetryPlaybackListener(MusicViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MusicViewActivity.replayTrack(activity);
    }
}
