package listener;

import android.view.View;

import tw.com.gardatro.utilities.RatingBarView;

/** 1: a tap on a star of a RatingBarView sets the rating up to that star. */
public final class ClickHandler implements View.OnClickListener {
    private final Object owner;
    private final int action;

    public ClickHandler(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 1) {
            RatingBarView.onStarClicked((RatingBarView) owner, v);
        }
    }
}
