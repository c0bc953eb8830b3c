/*
 * Builds a toolbar menu of labelled items and highlights the chosen one. Each addMenuItem call
 * creates a touchable item sprite tagged with the caller's id, puts its label in as child tag 1,
 * and records the tag. Touching an item calls onMenuItemClick, which restyles all items and then
 * tells the ASMenuHandler; subclasses override it to apply the choice first.
 */
package tw.com.gardatro.layer.ToolBar.menu;

import android.view.MotionEvent;

import b8.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class ASMenu extends CCSprite {
	/**
	 * Tags of all added items in insertion order; setStyle walks this list.
	 */
	private List<Integer> mTags = new ArrayList<Integer>();
	private ASMenuHandler mHandler;
	
	public ASMenu(String fileName){
		super(fileName);
	}
	
	public void setHandler(ASMenuHandler handler){
		mHandler = handler ;
	}
	
	protected void onMenuItemClick(int target){
		setStyle(target);
		
		if(mHandler != null){
			mHandler.onASMenuToolbarClicked(this, target);
		}
	}
	
	/**
	 * Reloads both textures on every call. The item whose tag equals target gets the click texture
	 * and a blue label, other enabled items get the blank texture and a gray label, and disabled
	 * items are skipped. A target that matches no item leaves every enabled item unselected.
	 */
	public void setStyle(final int target){
		CCNode node ;
		
		CCTexture2D t2d_click = new CCTexture2D();
		t2d_click.initWithImage(ImageLoader.loadBitmap("toolbar/menu_click.png"));
		
		CCTexture2D t2d_blank = new CCTexture2D();
		t2d_blank.initWithImage(ImageLoader.loadBitmap("toolbar/menu_blank.png"));
		
		
		for(Integer i : mTags){
			node = getChildByTag(i);
			// Each item must be a ClickableSprite with its label at child tag 1, as addMenuItem
			// builds it.
			CCLabel label = (CCLabel)node.getChildByTag(1);
			
			ClickableSprite sprite = (ClickableSprite)node;
			if(!sprite.isTouchEnabled()){
				continue ;
			}
			
			if(i == target){
				((CCSprite)node).setTexture(t2d_click);
				label.setColor(ccColor3B.ccBLUE);

			}
			else{
				((CCSprite)node).setTexture(t2d_blank);
				label.setColor(ccColor3B.ccGRAY);
			}
		}
	}
	
	public CCSprite addMenuItem(final int tag , String title ){
		return addMenuItem(tag , title ,  true);
	}
	
	public CCSprite addMenuItem(final int tag , String title , boolean isTouchEnabled ){
		ClickableSprite sprite = (ClickableSprite)ClickableSprite.sprite("toolbar/menu_blank.png");
		
		sprite.setIsTouchEnabled(isTouchEnabled);
		
		sprite.setTouchOpacity(0.6f);
		sprite.setClickListener(new ClickableSprite.ClickListener(){
			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent e) {
				// Selection fires on touch rather than on click.
				onMenuItemClick(tag);
				return true;
			}

			@Override
			public void onCancel() {
			}});
		
		addChild(sprite,0,tag);
		
		CCSprite label = CCLabel.makeLabel(title, CGSize.make(87, 29), CCLabel.TextAlignment.CENTER, "Normal", 16);
		if(isTouchEnabled == false){
			// Disabled items keep this light gray label, because setStyle skips them.
			label.setColor(ccColor3B.ccc3(200, 200, 200));
		}
		
		label.setPosition(44, 15);
		sprite.addChild(label,0,1);
		
		mTags.add(tag);
		
		return sprite ;
	}
	
}
