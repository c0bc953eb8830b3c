/*
 * Touch handler that slides back to the scene the session stored as previous; the click callback
 * only reports the event as handled and the cancel callback does nothing.
 */
package tw.com.gardatro.layer.Movie;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInLTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class BackClickListener implements ClickableSprite.ClickListener {

    public BackClickListener() {
    }

    @Override
    public final boolean onClick(ClickableSprite clickableSprite) {
        return true;
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
        // Slides in from the left over 0.5 seconds, the opposite direction to the forward
        // listeners in this package, which slide in from the right.
        CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()));
        return true;
    }
}
