/*
 * Callback interface notified with the ASSprite that was dropped.
 */
package tw.com.gardatro.layer;

public interface OnASSpriteDropListener {
	
	public void onDrop(ASSprite node);
	
}
