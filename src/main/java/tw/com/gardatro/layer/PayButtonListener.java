package tw.com.gardatro.layer;

import android.view.MotionEvent;

import session.AppSession;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * Unlike the category entries, this acts on a full click, not on touch down, and opens the pay
 * page.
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
