package tw.com.gardatro.layer;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * Holds the guide overlay. A click removes the overlay and all its children, posted to the GL
 * render thread.
 */
final class GuideArButtonListener implements ClickableSprite.ClickListener{
        final ClickableSprite sprite;
        GuideArButtonListener(ClickableSprite p1){this.sprite=p1;}
        @Override
        public void onCancel(){}
        @Override
        public boolean onTouch(ClickableSprite sp, MotionEvent p1){return false;}
        @Override
        public boolean onClick(ClickableSprite v){
            final ClickableSprite sp=this.sprite;
            CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable(){
                public void run(){
                    sp.removeFromParentAndCleanup(true);
                }
            });

            return true;
        }
    }
