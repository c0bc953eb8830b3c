/*
 * Shows a horizontally scrollable strip of page thumbnails for a Book2, and builds sprites only
 * for pages near the visible area. onEnter computes the layout and scroll limits with
 * presetValues, lays out thumbnails with setSprites, and registers for touches; onExit
 * unregisters. Drags move a clamped offset and trigger a new layout. A release either asks the
 * parent to remove the strip through onPagePreviewOnRemove, or replays the last thumbnail click
 * through invokePagePreview. The static current and currentClickMenu fields carry the tapped
 * thumbnail from its click listener to that replay, which reports the page to the parent or to the
 * static pagePreviewClickListener.
 */
package tw.com.gardatro.layer.ToolBar.menu;

import a8.ImagePageSource;
import a8.PageSource;

import android.view.MotionEvent;

import j7.AppSession;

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
import v7.Book2;

public class ASCatalogPreviewLayer extends ClickableSprite implements OnSpriteClickListener {
	/**
	 * Layout values, set in presetValues: a gap of 20, thumbnails of 200 by 140, and a centre
	 * height of 110.
	 */
	float PageGap;
	float PageHeight, PageWidth;
	float PositionY;
	
	/**
	 * Left edge of the first thumbnail slot within the strip; it starts at beginOffset and
	 * dragging keeps it within [mMaxOffset, beginOffset].
	 */
	float mCurrentOffset;
	float mMaxOffset;
	
	/**
	 * True while the current touch began inside the strip and has moved no more than 20
	 * horizontally; ccTouchesEnded considers dismissing only when it is false.
	 */
	boolean bIsTouch;
	
	/**
	 * Last touch point in GL coordinates; reset to -1 after each release.
	 */
	float fPreviousX;
	float fPreviousY;
	
	float total_offset = 0.0f ;
	float total_length = 0.0f ;
	float beginOffset = 0 ;
	/**
	 * Receives the page from onClick when this layer has no parent.
	 */
	public static ASPagePreviewClickListener pagePreviewClickListener = null ; 
	
	/**
	 * The layer and thumbnail last seen in onClick; invokePagePreview replays that click.
	 */
	private static ASCatalogPreviewLayer current = null ;
	private static ClickableSprite currentClickMenu = null ;
	
	// If drag direction is Horizon , this field should be added after click happened.
	float mMoveFactor = 0.0f ;
	
	/**
	 * Scales each axis on its own so the sprite's current box becomes fWidth by fHeight; a 400 by
	 * 280 image gets scale 0.5 on both axes to reach 200 by 140. The box is read as it is now, so
	 * a freshly made sprite ends up at the target size.
	 */
	private void fixSpriteSize(CCSprite sprite ,float fWidth , float fHeight){
		CGRect  rect = sprite.getBoundingBox();
		float width = rect.size.width ;
		float height = rect.size.height ;
		
		sprite.setScaleX(fWidth / width);
		sprite.setScaleY(fHeight / height);
	}
		
	public ASCatalogPreviewLayer(String fileName){
		super(fileName);
		// Each new instance becomes the replay target until a thumbnail click or resetPagePreview
		// changes it.
		ASCatalogPreviewLayer.current = this ;
	}
	
	public static ASCatalogPreviewLayer sprite(){
		return new ASCatalogPreviewLayer("toolbar/fast-page-top.jpg");
	}
	
	/**
	 * Clears the recorded click, so invokePagePreview does nothing until a thumbnail is clicked
	 * again.
	 */
	public static void resetPagePreview(){
		ASCatalogPreviewLayer.current = null ;
		ASCatalogPreviewLayer.currentClickMenu = null ;
	}
	
	/**
	 * Replays the last recorded thumbnail click as onClick with a null label and that thumbnail's
	 * tag; does nothing while either static field is null.
	 */
	public static void invokePagePreview(){
		if(ASCatalogPreviewLayer.currentClickMenu != null 
				&& ASCatalogPreviewLayer.current != null
				){
			int tag = ASCatalogPreviewLayer.currentClickMenu.getTag();
			ASCatalogPreviewLayer.current.onClick(null, tag);
		}
	}
	
	private void presetValues(){
		// Default start offset. The parent chain is only attached once onEnter runs, and any
		// exception from a missing ancestor is swallowed, which leaves 320.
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
		
		// 20 * 2 + 140 / 2 = 110, the height of every thumbnail centre above the strip's bottom.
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
	 * Lays out thumbnails from mCurrentOffset: the first centre x is offset + 20 + 100, and each
	 * next one is 220 further. A thumbnail whose centre falls outside [-200, width + 200] is
	 * removed; one inside is created on first sight and only moved after that. With offset 320 the
	 * centres are 440, 660, 880 and so on.
	 */
	private void setSprites(){
		float compareLeft = 0 - PageWidth;
		float compareRight = getBoundingBox().size.width  + PageWidth;
		
		float offset = mCurrentOffset + PageGap;
			
		offset += PageWidth / 2;
		
		// The session book must be a Book2; this cast is outside the try, so any other type throws
		// to the caller.
		Book2 book2 = (Book2)AppSession.getInstance().getBook();
		int total = book2.pages.size();
		
		try {		
			total_length = total * offset;
			for (int i = 0; i < total; i++) {
				Book2.PageEntry entry = (Book2.PageEntry) book2.pages.get(i) ; 
			    if( offset < compareLeft || offset > compareRight ){
			    	// Thumbnails are tagged entry.number + 999, so page number 1 gets 1000, the
			    	// lowest tag onClick accepts, and is reported as page 0.
			    	CCNode child = getChildByTag(entry.number + 999);
			    	if(child != null){
			    		removeChild(child, true);
			    	}
				}
				else{
					CCNode child = getChildByTag(entry.number + 999);
					if(child == null){
						
						
						// Loads the image file of the page source, passing its encrypted flag to
						// the session for the path. Every entry must be image-backed; any
						// exception is caught below and ends this layout pass, so the remaining
						// pages are skipped.
						PageSource ps = (ImagePageSource)book2.getPageSource(entry.index);					
						ClickableSprite preview = (ClickableSprite)ClickableSprite.sprite(AppSession.getInstance().getImagePath(ps.getFile().getAbsolutePath(), ps.isEncrypted()));
						preview.setTag(entry.number + 999);
						preview.setIsTouchEnabled(true);
						
						fixSpriteSize(preview, PageWidth, PageHeight);
						
						preview.setPosition(offset, PositionY);
						
						// Touches are not consumed here; a click only records this layer and the
						// thumbnail, and ccTouchesEnded reports the page later through
						// invokePagePreview.
						preview.setClickListener(new ClickListener(){
							@Override
							public boolean onTouch(ClickableSprite sprite, MotionEvent e) {
								return false;
							}

							@Override
							public boolean onClick(ClickableSprite sprite) {
								ASCatalogPreviewLayer.current = ASCatalogPreviewLayer.this ;
								ASCatalogPreviewLayer.currentClickMenu = sprite ;
								return false;
							}

							@Override
							public void onCancel() {
							}
						});
						this.addChild(preview);
								
						// Pads by list index, not by number: the first nine entries get a leading
						// 0, so index 0 with number 1 shows 01.
						CCSprite label = CCLabel.makeLabel((i < 9 ? "0" + String.valueOf(entry.number) : String.valueOf(entry.number)), CGSize.make(50, 27), CCLabel.TextAlignment.CENTER, "Normal", 16);
						label.setPosition(100, -22);
						preview.addChild(label);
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

	/**
	 * Returns false so other delegates also receive the touch. bIsTouch records whether this
	 * touch began inside the strip.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {

		// A new touch starts with no horizontal movement counted.
		mMoveFactor = 0 ;

		// Converts the Android view point to GL coordinates so it can be compared with the
		// bounding box.
		CGPoint convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(),event.getY()));
		
		CGRect  rect = getBoundingBox();
		
		if(rect.contains(convertedLocation.x, convertedLocation.y)){
			bIsTouch = true ;
		}
		else{
			bIsTouch = false ;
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
			// Reached for a touch that began outside or turned into a drag. If it also ends
			// outside and moved less than 20, it counts as a tap outside, and the parent, which
			// must implement ASPagePreviewClickListener, is asked to remove the strip.
			CGPoint convertedLocation = CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(),event.getY()));
			CGRect  rect = getBoundingBox();
			if(!rect.contains(convertedLocation.x, convertedLocation.y)){
				// Is clicked begin to ended ,and point not in rect.
				if(mMoveFactor < 20){
					ASPagePreviewClickListener parent = (ASPagePreviewClickListener)getParent();
					if(parent != null){
						parent.onPagePreviewOnRemove(this);
					}
				}
			}
		}
		
		// Runs on every release, so a thumbnail click recorded during this touch is reported here.
		invokePagePreview();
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
		
		// A move event at the previous point changes nothing and is skipped.
		if(CGPoint.equalToPoint(a, b)){
			// Point equals.
			return false ;
		}
				
		// Only horizontal distance counts; beyond 20 the touch is a drag rather than a tap.
		mMoveFactor = mMoveFactor + Math.abs(convertedLocation.x - fPreviousX);
		
		if(mMoveFactor > 20){
			bIsTouch = false ;
		}
	
		// A rightward jump larger than a third of the strip width scrolls one to one. Every other
		// move, any leftward one included, scrolls at a third, so a move of 30 shifts the offset
		// by 10.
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
				
		setSprites();
		return false;
	}

	@Override
	public void onExit(){
		super.onExit();
		// Unregisters from the shared dispatcher so a removed strip stops receiving touches.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
	}
	
	@Override
	public void onEnter(){
		super.onEnter();
		// The values depend on the parent chain and the bounding box, so they are computed on
		// enter, before the first layout and before touch registration at priority 0.
		presetValues();
		setSprites();
		CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
	}

	@Override
	public void onClick(CCSprite label, int target) {
		
		// Tags of 1000 and up map to page target - 1000. A present parent must implement
		// ASPagePreviewClickListener; without a parent, the static pagePreviewClickListener must
		// be set.
		if(target >= 1000){ // Preview tags start from 1000.
			
			ASPagePreviewClickListener parent = (ASPagePreviewClickListener)getParent();
			
			if(parent != null){
				parent.onPagePreviewClicked(target - 1000) ;
			}else{
				ASCatalogPreviewLayer.pagePreviewClickListener.onPagePreviewClicked(target - 1000) ;
				
			}
		}
		

	}
}
