package tw.com.gardatro;

import android.view.View;

/** The "previous" bar of the music screen's control panel. */
final class ControlClickListener implements View.OnClickListener {

    private final MusicViewActivity activity;

    ControlClickListener(MusicViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MusicViewActivity.animatePrevious(activity);
    }
}
