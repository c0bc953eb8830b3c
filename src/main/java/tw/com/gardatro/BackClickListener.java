package tw.com.gardatro;

import android.view.View;

/** The movie screen's back button: leaves the screen. */
final class BackClickListener implements View.OnClickListener {

    private final MovieViewActivity activity;

    BackClickListener(MovieViewActivity activity, int which) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MovieViewActivity.exitFromUi(activity);
    }
}
