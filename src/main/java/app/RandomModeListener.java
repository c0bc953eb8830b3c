package app;

import android.view.View;

import tw.com.gardatro.MusicViewActivity;

/** The music screen (which): 0 the controller's shuffle button, 1 the "next" bar of the panel. */
public final class RandomModeListener implements View.OnClickListener {

    private final MusicViewActivity activity;
    private final int which;

    public RandomModeListener(MusicViewActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) {
            MusicViewActivity.toggleRandomMode(activity, v);
        } else {
            MusicViewActivity.animateNext(activity);
        }
    }
}
