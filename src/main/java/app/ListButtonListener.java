/*
 * Clicks on the music screen's list button go to its static shareBook. That call receives both the
 * music screen and a separate host activity, which are given at construction.
 */
package app;

import android.app.Activity;
import android.view.View;

import tw.com.gardatro.MusicViewActivity;

/** The music screen's list button: shares the album. */
public final class ListButtonListener implements View.OnClickListener {

    private final MusicViewActivity activity;
    private final Activity host;

    public ListButtonListener(MusicViewActivity activity, Activity host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        MusicViewActivity.shareBook(activity, host);
    }
}
