package app;

import android.view.View;

import tw.com.gardatro.MusicViewActivity;

/** The "pause" bar of the music screen's control panel. */
public final class ControlBarClickListener implements View.OnClickListener {

    private final MusicViewActivity activity;

    public ControlBarClickListener(MusicViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MusicViewActivity.animatePause(activity);
    }
}
