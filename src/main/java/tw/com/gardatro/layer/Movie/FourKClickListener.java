/*
 * Touch handler that swaps the running scene for a newly built FourK_mediaLayer scene, sliding it
 * in from the right; click and cancel do no work.
 */
package tw.com.gardatro.layer.Movie;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class FourKClickListener implements ClickableSprite.ClickListener {

    public FourKClickListener() {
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
        // Builds a fresh scene on each touch, so a new layer instance is entered each time.
        CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, FourK_mediaLayer.scene()));
        return true;
    }
}
