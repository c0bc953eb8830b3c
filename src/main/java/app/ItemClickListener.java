package app;

import android.view.View;
import android.widget.AdapterView;

import tw.com.gardatro.MovieViewActivity;

/** A row of the movie screen's attachment list: plays that attachment. */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    private final MovieViewActivity activity;

    public ItemClickListener(MovieViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MovieViewActivity.selectAttachment(activity, position);
    }
}
