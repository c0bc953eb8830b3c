package tw.com.gardatro;

import android.view.animation.Animation;

/**
 * Listener of the music screen's control-panel button animations; the buttons need nothing done
 * when their animation starts, repeats or ends.
 */
final class ButtonAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
