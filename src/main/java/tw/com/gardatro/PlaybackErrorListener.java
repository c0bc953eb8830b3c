package tw.com.gardatro;

import android.content.DialogInterface;

/**
 * The button of the music service's error dialog: the track is over, so the music screen goes on
 * as at the end of a track.
 */
final class PlaybackErrorListener implements DialogInterface.OnClickListener {

    private final ManagerBridge bridge;

    PlaybackErrorListener(ManagerBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((MusicViewActivity) bridge.manager.progressListener).advanceFromController();
    }
}
