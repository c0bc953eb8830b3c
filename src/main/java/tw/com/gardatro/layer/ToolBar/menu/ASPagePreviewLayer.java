/*
 * Shows a horizontally scrollable strip of thumbnails for every page of the session book, and
 * marks pages that have a row in the local MyBookmarkMagazine table. onEnter computes the layout
 * and scroll limits, lays out thumbnails and registers for touches. Drags shift a clamped offset
 * and trigger a new layout. A release either asks the parent to remove the strip or replays the
 * last thumbnail click. Thumbnails are tagged 1000 plus the zero-based page index, and a replayed
 * click always goes to the static pagePreviewClickListener, because invokePagePreview passes a
 * null label.
 */
package tw.com.gardatro.layer.ToolBar.menu;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import b8.Logger;

import j7.AppSession;

import java.io.File;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.pageview.PageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;

public class ASPagePreviewLayer extends ClickableSprite implements OnSpriteClickListener {
	float PageGap;
	float PageHeight, PageWidth;
	float PositionY;
	
	/**
	 * Left edge of the first slot; dragging keeps it within [mMaxOffset, beginOffset].
	 */
	float mCurrentOffset;
	
	float mMaxOffset;
	
	/**
	 * Set when a touch begins inside the strip; cleared on release or once the touch has moved
	 * more than 20 horizontally.
	 */
	boolean bIsTouch;
	
	float fPreviousX;
	float fPreviousY;
	
	float total_offset = 0.0f ;
	float total_length = 0.0f ;
	float beginOffset = 0 ;
	
	/**
	 * Receives every page replayed through invokePagePreview, so it must be set before a thumbnail
	 * is tapped.
	 */
	public static ASPagePreviewClickListener pagePreviewClickListener = null ;
	
	/**
	 * Layer and thumbnail recorded by the last thumbnail click; invokePagePreview replays them.
	 */
	private static ASPagePreviewLayer current = null ;
	private static ClickableSprite currentClickPagePreview = null ;
	
	// If drag direction is Horizon , this field should be added after click happened.
	float mMoveFactor = 0.0f ;
	
	/**
	 * Sets each axis's scale so the sprite's current box becomes fWidth by fHeight; thumbnails get
	 * 180 by 120, which leaves a margin inside each 200 by 140 slot.
	 */
	private void fixSpriteSize(CCSprite sprite ,float fWidth , float fHeight){
		CGRect  rect = sprite.getBoundingBox();
		float width = rect.size.width ;
		float height = rect.size.height ;
		
		sprite.setScaleX(fWidth / width);
		sprite.setScaleY(fHeight / height);
	}
		
	/**
	 * Instances come only from sprite(), and each one becomes the replay target.
	 */
	private ASPagePreviewLayer(String fileName){
		super(fileName);
		ASPagePreviewLayer.current = this ;
	}
	
	public static ASPagePreviewLayer sprite(){
		return new ASPagePreviewLayer("toolbar/fast-page-top.jpg");
	}
	
	/**
	 * Clears the recorded click, so invokePagePreview does nothing until a thumbnail is clicked
	 * again.
	 */
	public static void resetPagePreview(){
		ASPagePreviewLayer.current = null ;
		ASPagePreviewLayer.currentClickPagePreview = null ;
	}
	
	/**
	 * Replays the recorded thumbnail's tag through onClick with a null label; does nothing while
	 * either static field is null.
	 */
	public static void invokePagePreview(){
		if(ASPagePreviewLayer.currentClickPagePreview != null 
				&& ASPagePreviewLayer.current != null
				){
			int tag = ASPagePreviewLayer.currentClickPagePreview.getTag();
			ASPagePreviewLayer.current.onClick(null, tag);
		}
	}
	
	private void presetValues(){
		// Default start offset; an exception from a missing ancestor is swallowed and leaves 320.
		beginOffset = 320 ;
		
		try{
			if(getParent().getParent().getParent() instanceof PageViewLayer){
				beginOffset = 460 ;
			}
		}catch (Exception e) {
		}
		PageGap = 20.0f;
		
		PageWidth = 200 ;
		PageHeight = 140 ; 
		
		// 20 * 2 + 140 / 2 = 110, the height of every thumbnail centre.
		PositionY = PageGap * 2 + PageHeight / 2;
		
		mCurrentOffset = beginOffset ;
		
		bIsTouch = false ;
		
		fPreviousX = -1;
		fPreviousY = -1;
		
		Book book = AppSession.getInstance().getBook();
		int total = book.getPageCount();
		
		// Calculate max offset to prevent drag too much.
		mMaxOffset = ((PageWidth + PageGap) * total + PageGap) - getBoundingBox().size.width;
		mMaxOffset *= -1;
		mMaxOffset -= beginOffset;
		
		// If mMaxOffset > 0 ==> There is free space in display area.
		if(mMaxOffset > 0){
			mMaxOffset = 0 ;
		}
	}
	
	/**
	 * Lays out thumbnails from mCurrentOffset, with centres starting at offset + 120 and spaced
	 * 220 apart. Thumbnails whose centre falls outside [-200, width + 200] are removed, new ones
	 * inside are created, and existing ones are moved. Any exception ends the pass for the
	 * remaining pages.
	 */
	private void setSprites(){
		float compareLeft = 0 - PageWidth;
		float compareRight = getBoundingBox().size.width  + PageWidth;
		
		float offset = mCurrentOffset + PageGap;
			
		offset += PageWidth / 2;
		
		Book book = AppSession.getInstance().getBook();
		int total = book.getPageCount();
		
		try {		
			total_length = total * offset;
			for (int i = 0; i < total; i++) {
			    if( offset < compareLeft || offset > compareRight ){
			    	// Tags are 1000 plus the zero-based index, so onClick turns tag 1005 back into
			    	// page 5.
			    	CCNode child = getChildByTag(i + 1000);
			    	if(child != null){
			    		removeChild(child, true);
			    	}
				}
				else{
					CCNode child = getChildByTag(i + 1000);
					if(child == null){
						
						// Loads the thumbnail straight from the directory and name of the page
						// file.
						File thumb = book.getPage(i).getFile();
						ClickableSprite preview = (ClickableSprite)ClickableSprite.sprite(thumb.getParent(),thumb.getName());
						preview.setTag(1000 + i);
						preview.setIsTouchEnabled(true);
						
						fixSpriteSize(preview, PageWidth - PageGap, PageHeight - PageGap);
						
						preview.setPosition(offset, PositionY);
						
						preview.setClickListener(new ClickListener(){
							@Override
							public boolean onTouch(ClickableSprite sprite, MotionEvent e) {
								return true;
							}

							@Override
							public boolean onClick(ClickableSprite sprite) {
								// Only records the selection; ccTouchesEnded reports it.
								ASPagePreviewLayer.currentClickPagePreview = sprite ;
								ASPagePreviewLayer.current = ASPagePreviewLayer.this ;
								return false;
							}

							@Override
							public void onCancel() {
							}
						});
						this.addChild(preview);
								
						// Shows the one-based page, padded for the first nine: index 0 shows 01,
						// index 9 shows 10.
						CCSprite label = CCLabel.makeLabel((i < 9 ? "0" + String.valueOf(i + 1) : String.valueOf(i + 1)), CGSize.make(50, 27), CCLabel.TextAlignment.CENTER, "Normal", 16);
						label.setPosition(100, -22);
						preview.addChild(label);
				
						// Looks up a bookmark row by the logged-in account, the session's sub-user
						// id, the book id and the zero-based page index. The lookup runs only when
						// a thumbnail is first created, so a change appears only after that
						// thumbnail scrolls out and is rebuilt.
						String strMainId = AppSession.getInstance().loginData.account;
						String strSubUserLogonId = AppSession.getInstance().getString("_sub_user_logon_id_");
						
						SQLiteDatabase database = AppSession.getInstance().database ;
						
						String strWhere = "main_id=? and sub_id=? and book_id=? and page=?" ;
						String[] value = new String[]{
								strMainId,
								strSubUserLogonId,
								book.getBookId(),
								String.valueOf(i)
								} ;
						Cursor c =  database.query("MyBookmarkMagazine", new String[]{"main_id","sub_id","book_id","page"}, strWhere, value, null, null, null);
						// Any matching row is enough to show the icon.
						if(c.moveToFirst()){
							// Page is bookmarked: show the mark icon.
							CCSprite sprite = new CCSprite("toolbar/mark_icon.png");
							sprite.setPosition(100, 80);
							preview.addChild(sprite);
						}
						c.close();
						
					}
					else{
						((CCSprite)child).setPosition(offset, PositionY);
					}
				}
				
				offset += PageGap + PageWidth;				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {

		// A touch that starts outside leaves bIsTouch unchanged; ccTouchesEnded sets it to false
		// after every release.
		mMoveFactor = 0 ;

		CGPoint convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(),event.getY()));
		
		CGRect  rect = getBoundingBox();
		
		if(rect.contains(convertedLocation.x, convertedLocation.y)){
			bIsTouch = true ;
		}

		fPreviousX = convertedLocation.x;
		fPreviousY = convertedLocation.y;
		
		return false;
	}

	@Override
	public boolean ccTouchesCancelled(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {

		// Any finger up will flush this ...
		// Anyway , forget previous inforamtion.
		
		if(bIsTouch == false){
			// A tap outside (ending outside the box with less than 20 horizontal movement) removes
			// the strip only when the display density is below 3.
			CGPoint convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(),event.getY()));
			CGRect  rect = getBoundingBox();
			if(!rect.contains(convertedLocation.x, convertedLocation.y)){
				// Is clicked begin to ended ,and point not in rect.
				if(mMoveFactor < 20){
					ASPagePreviewClickListener parent = (ASPagePreviewClickListener)getParent();
					
					DisplayMetrics m = new DisplayMetrics();
					CCDirector.theApp.getWindowManager().getDefaultDisplay().getMetrics(m);
					
					if(parent != null && m.density  < 3){
						parent.onPagePreviewOnRemove(this);
					}
				}
			}
		}
		
		// Reports any thumbnail clicked during this touch, then clears the touch state for the
		// next one.
		invokePagePreview();
		bIsTouch = false ;
		fPreviousX = -1 ;
		fPreviousY = -1 ;
		return false;
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		
		// Get current point ... try detect if this point equal previous position.
		CGPoint convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(),event.getY()));

		CGPoint a = CGPoint.make(convertedLocation.x, convertedLocation.y);
		CGPoint b = CGPoint.make(fPreviousX , fPreviousY);
		
		if(CGPoint.equalToPoint(a, b)){
			// Point equals.
			return false ;
		}
				
		mMoveFactor = mMoveFactor + Math.abs(convertedLocation.x - fPreviousX);
		
		Logger.log("mMoveFactor=" + mMoveFactor);
		
		if(mMoveFactor > 20){
			bIsTouch = false ;
		}
	
		// Rightward jumps over a third of the width scroll one to one; every other move scrolls at
		// a third, so a move of -30 shifts the offset by -10.
		if( (convertedLocation.x - fPreviousX) > getBoundingBox().size.width / 3){
			mCurrentOffset += (convertedLocation.x - fPreviousX);
		}
		else{
			mCurrentOffset += ((convertedLocation.x - fPreviousX) / 3.0f);
		}
				
		fPreviousX = convertedLocation.x;
		fPreviousY = convertedLocation.y;
		
		// Update Sprite
		
		if(mCurrentOffset > beginOffset){	mCurrentOffset = beginOffset; }
		// Together with the line above, keeps the offset in [mMaxOffset, beginOffset] before the
		// new layout.
		if(mCurrentOffset < mMaxOffset){	mCurrentOffset = mMaxOffset; }
		
		Logger.log("mCurrentOffset="+mCurrentOffset);
				
		setSprites();
		return false;
	}

	@Override
	public void onExit(){
		super.onExit();
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
	
	@Override
	public void onEnter(){
		super.onEnter();
		// Layout values need the parent chain and the bounding box, so they are computed here,
		// before the first layout and before touches are registered.
		presetValues();
		setSprites();
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
	}

	@Override
	public void onClick(CCSprite label, int target) {
		
		if(target >= 1000){ // ASPagePreviewLayer will put target from tag 1000.
			
			// A non-null label routes to the parent, which must then implement
			// ASPagePreviewClickListener; replays from invokePagePreview pass null and go to the
			// static listener.
			if(label != null){
				ASPagePreviewClickListener parent = (ASPagePreviewClickListener)getParent();
				parent.onPagePreviewClicked(target - 1000) ;
			}else{
				ASPagePreviewLayer.pagePreviewClickListener.onPagePreviewClicked(target - 1000) ;
			}
		}
		

	}
}
