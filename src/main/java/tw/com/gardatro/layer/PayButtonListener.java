package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.AppSession;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * Unlike the category entries, this acts as soon as a touch begins on the button, and opens the
 * pay page.
 */
final class PayButtonListener implements ClickableSprite.ClickListener{
        @Override
        public void onCancel(){}

        @Override
        public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
            return true;
        }

        @Override
        public boolean onClick(ClickableSprite sprite) {
            AppSession.getInstance().getLogin().openPayPage();
            return true;
         }

}
