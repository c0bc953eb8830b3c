package app;

import android.app.Activity;
import android.view.View;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.MusicViewActivity;

/**
 * The movie screen's "next" button, which shares the movie; on the music screen (which): 0 the
 * controller's next, 1 the "shuffle" bar of the control panel, 2 the rest alert's close button.
 */
public final class NextClickListener implements View.OnClickListener {

    private final Runnable action;

    public NextClickListener(MovieViewActivity activity, Activity host) {
        action = () -> MovieViewActivity.shareToFacebook(activity, host);
    }

    public NextClickListener(MusicViewActivity activity, int which) {
        switch (which) {
            case 0:
                action = () -> MusicViewActivity.playNextTrack(activity);
                break;
            case 1:
                action = () -> MusicViewActivity.animateShuffle(activity);
                break;
            default:
                action = () -> {
                    MusicViewActivity.removeRestView(activity);
                    MusicViewActivity.resetMediaState(activity);
                };
                break;
        }
    }

    @Override
    public void onClick(View v) {
        action.run();
    }
}
