/*
 * Callback for a swipe on a CCSprite, given an action tag and a tag.
 */
package tw.com.gardatro.layer;

import org.cocos2d.nodes.CCSprite;

public interface OnSpriteSwipeListener {
	
	public void onSwipe(CCSprite sprite, int actionTag, int tag);

}
