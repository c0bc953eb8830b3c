/*
 * A sprite click listener that answers true to every touch and click and does nothing on cancel,
 * so it reacts to no input itself.
 */
package tw.com.gardatro;

import android.view.MotionEvent;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class LoginNoOpListener implements ClickableSprite.ClickListener {
  @Override
  public final boolean onTouch(ClickableSprite sprite, MotionEvent event) {
    return true;
  }

  @Override
  public final void onCancel() {}

  @Override
  public final boolean onClick(ClickableSprite sprite) {
    return true;
  }

  public LoginNoOpListener() {}
}
