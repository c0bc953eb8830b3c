package app;

import android.view.View;

import tw.com.gardatro.MusicViewActivity;

/** The "stop" bar of the music screen's control panel. */
public final class ControlBarTapListener implements View.OnClickListener {

    private final MusicViewActivity activity;

    public ControlBarTapListener(MusicViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MusicViewActivity.animateStop(activity);
    }
}
