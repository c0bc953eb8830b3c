/*
 * Same behavior as LoginNoOpListener with its methods in another order: true for every click and
 * touch, and an empty cancel handler.
 */
package tw.com.gardatro;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class LoginNoOpListener2 implements ClickableSprite.ClickListener {
  @Override
  public final boolean onClick(ClickableSprite sprite) {
    return true;
  }

  @Override
  public final boolean onTouch(ClickableSprite sprite, MotionEvent event) {
    return true;
  }

  @Override
  public final void onCancel() {
  }

  public LoginNoOpListener2() {}
}
