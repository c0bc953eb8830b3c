/*
 * Opens the poem scene with a 0.5 s slide in from the right, and does so from onTouch; onClick and
 * onCancel add nothing.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.poem.PoemLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class PoemEntryListener implements ClickableSprite.ClickListener {
        @Override
        public void onCancel() {
        }

        @Override
        public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {

            // Each call builds a fresh poem scene and replaces the running one, so a second touch
            // during the slide starts another replacement.
            CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, PoemLayer.scene()));

            return true;
        }

        @Override
        public boolean onClick(ClickableSprite _sprite) {
            return true;
        }
    }
