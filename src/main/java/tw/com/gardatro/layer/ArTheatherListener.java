package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.AppSession;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

/**
 * Used by the AR theatre icon. A tap only fetches the login object and returns true.
 */
final class ArTheatherListener implements ClickableSprite.ClickListener{
        @Override
        public void onCancel(){}

        @Override
        public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
            // Any exception from the session lookup is printed, so a touch never throws out of the
            // listener.
            try {
                AppSession.getInstance().getLogin();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onClick(ClickableSprite sprite) {
            return true;
        }

    }
