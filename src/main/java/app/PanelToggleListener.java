package app;

import android.view.View;

import tw.com.gardatro.MusicViewActivity;

/** The music screen (which): 0 shows or hides the panel's icons, 1 flips to or from the panel. */
public final class PanelToggleListener implements View.OnClickListener {

    private final MusicViewActivity activity;
    private final int which;

    public PanelToggleListener(MusicViewActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View v) {
        if (which == 0) {
            MusicViewActivity.toggleIconPanel(activity);
        } else {
            MusicViewActivity.toggleFlip(activity);
        }
    }
}
