package app;

import android.view.View;
import android.view.ViewStub;

import tw.com.gardatro.MusicViewActivity;

/** The music screen's control panel was inflated from its stub: its views are set up. */
public final class RestViewInflateListener implements ViewStub.OnInflateListener {

    private final MusicViewActivity activity;

    public RestViewInflateListener(MusicViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        MusicViewActivity.setupControlPanel(activity);
    }
}
