package app;

import android.view.MotionEvent;
import android.view.View;

/** Takes every touch on a view laid over others, so that nothing under it reacts. */
public final class ConsumeTouchListener implements View.OnTouchListener {

    public ConsumeTouchListener() {
    }

    /** kind tells the views apart where it is set; every kind takes every touch. */
    public ConsumeTouchListener(int kind) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
