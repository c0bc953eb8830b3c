package tw.com.gardatro.layer;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.layer.Magazine.MagazineLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * Switches to the magazine scene when a tap ends on the icon, with a 0.5 s slide in from the
 * right.
 */
final class MagazineEntryListener implements ClickableSprite.ClickListener {
        @Override
        public void onCancel() {
        }

        @Override
        public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {
            CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, MagazineLayer.scene()));

            return true;
        }

        @Override
        public boolean onClick(ClickableSprite _sprite) {
            return true;
        }

    }
