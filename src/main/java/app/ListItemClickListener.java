package app;

import android.view.View;
import android.widget.AdapterView;

import tw.com.gardatro.MusicViewActivity;

/** A row of the music screen's track list: plays that track. */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {

    private final MusicViewActivity activity;

    public ListItemClickListener(MusicViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicViewActivity.selectTrack(activity, position);
    }
}
