package app;

import android.view.View;

import tw.com.gardatro.MusicViewActivity;

/** The music screen (which): 0 the controller's previous, 1 the night bar of the control panel. */
public final class PreviousClickListener implements View.OnClickListener {

    private final MusicViewActivity activity;
    private final int which;

    public PreviousClickListener(MusicViewActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) {
            MusicViewActivity.playPreviousTrack(activity);
        } else {
            MusicViewActivity.switchToNightMode(activity);
        }
    }
}
