/*
 * Callback that receives a clicked CCSprite together with an integer position.
 */
package tw.com.gardatro.layer;

import org.cocos2d.nodes.CCSprite;

public interface OnSpriteClickListener {
	
	public void onClick(CCSprite sprite, int pos);

}
