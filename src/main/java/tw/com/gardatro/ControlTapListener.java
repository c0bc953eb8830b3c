package tw.com.gardatro;

import android.view.View;

/** The "play" bar of the music screen's control panel. */
final class ControlTapListener implements View.OnClickListener {

    private final MusicViewActivity activity;

    ControlTapListener(MusicViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MusicViewActivity.animatePlay(activity);
    }
}
