/*
 * On click, removes the sprite passed to the constructor, not necessarily the one clicked; touch
 * returns true with no effect.
 */
package tw.com.gardatro.layer;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class GuideCloseListener implements ClickableSprite.ClickListener{

        final ClickableSprite sprite;
        GuideCloseListener(ClickableSprite p1){this.sprite=p1;}
        @Override
        public void onCancel(){}
        @Override
        public boolean onTouch(ClickableSprite _sprite, android.view.MotionEvent p2){return true;}
        @Override
        public boolean onClick(ClickableSprite _sprite){
            // Removes on the calling thread, unlike the guide AR button, which queues its removal
            // on the GL thread.
            sprite.removeFromParentAndCleanup(true);
            return true;
        }
    }
