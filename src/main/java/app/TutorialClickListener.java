package app;

import android.view.View;

import tw.com.gardatro.MusicViewActivity;

/** The music screen (which): 0 the tutorial tip, which goes; 1 the "forward" bar of the panel. */
public final class TutorialClickListener implements View.OnClickListener {

    private final MusicViewActivity activity;
    private final int which;

    public TutorialClickListener(MusicViewActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) {
            MusicViewActivity.hideTutorialTip(activity);
        } else {
            MusicViewActivity.animateForward(activity);
        }
    }
}
