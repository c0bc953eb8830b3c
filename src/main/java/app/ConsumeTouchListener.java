package app;

import android.view.MotionEvent;
import android.view.View;

/** Takes every touch, so that nothing under the view (a rest alert's mask) gets it. */
public final class ConsumeTouchListener implements View.OnTouchListener {

    public ConsumeTouchListener() {
    }

    public ConsumeTouchListener(int which) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
