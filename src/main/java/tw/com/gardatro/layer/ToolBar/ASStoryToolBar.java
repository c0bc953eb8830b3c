/*
 * Builds a 1024-wide bottom toolbar for the story reader: a row of icon sprites tagged by the
 * constants below, three pop-up sub menus, a page-preview panel and a transparent catcher for
 * outside touches. Taps arrive as tags in onClick, which toggles a sub menu through
 * setSubMenuVisible, toggles mute, shares, or replaces the scene with the paint or story-king
 * layer. The page-preview layer calls back through a static listener set in the constructor, and a
 * preview click switches to the page-view scene. Which sub menu is open lives in mVisibleSubMenu
 * and the slid-in/out state in mToolbarVisible; both changes are reported to the optional
 * ASStoryToolBarHandler.
 */
package tw.com.gardatro.layer.ToolBar;

import android.view.MotionEvent;

import b8.ImageLoader;

import b8.Logger;

import j7.AppSession;

import java.util.Calendar;

import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.Story.StoryKingLayer;
import tw.com.gardatro.layer.Story.StoryPaintLayer;
import tw.com.gardatro.layer.ToolBar.menu.ASMenu;
import tw.com.gardatro.layer.ToolBar.menu.ASMenuHandler;
import tw.com.gardatro.layer.ToolBar.menu.ASPagePreviewClickListener;
import tw.com.gardatro.layer.ToolBar.menu.ASPagePreviewLayer;
import tw.com.gardatro.layer.ToolBar.menu.ASReadModeMenu;
import tw.com.gardatro.layer.ToolBar.menu.ASSubtitleMenu;
import tw.com.gardatro.layer.ToolBar.menu.ASVoiceMenu;
import tw.com.gardatro.layer.pageview.StoryPageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;

import v7.StoryBook;

public class ASStoryToolBar extends ClickableSprite implements OnSpriteClickListener, ASMenuHandler, ASPagePreviewClickListener
{
	/**
	 * Child tags for the toolbar icons; onClick compares the received tag against these to pick
	 * the action.
	 */
	public static final int STORY_TOOLBAR_TOUCHRECT = 1005100;
	public static final int STORY_TOOLBAR_FASTPAGE = 1005101;
	public static final int STORY_TOOLBAR_SUBTITLE = 1005102;
	public static final int STORY_TOOLBAR_READMODE = 1005103;
	public static final int STORY_TOOLBAR_VOICE = 1005104;
	public static final int STORY_TOOLBAR_MUTE = 1005106;
	public static final int STORY_TOOLBAR_SHARE = 1005107;
	public static final int STORY_TOOLBAR_STORYPAINT = 1005108;
	public static final int STORY_TOOLBAR_STORYKING = 1005109;
	
	/**
	 * Background image, centred horizontally; its content height is also the level the sub menus
	 * slide to (height minus 49).
	 */
	private final ClickableSprite toolbarBg;
	

	/**
	 * Tags set on the three pop-up sub menus in initSubNodes.
	 */
	public static final int STORY_SUBMENU_SUBTITLE = 1005110;
	public static final int STORY_SUBMENU_READMODE = 1005111;
	public static final int STORY_SUBMENU_VOICE = 1005112;
	
	
	/**
	 * Tag under which the page-preview panel is added; it is looked up by this tag to find whether
	 * the panel exists.
	 */
	private static final int STORY_FASTPAGE_PREVIEW_PANEL = 20004;
	

	public enum SubMenuType 
	{
		  NONE, FAST_PAGE, SUBTITLE, READ_MODE, VOICE  
	}
	
	/**
	 * Sub menu currently open, or NONE; requesting the same type again closes it.
	 */
	private SubMenuType mVisibleSubMenu = SubMenuType.NONE;
	private ASSubtitleMenu mSubtitleMenu = null;
	private ASReadModeMenu mReadModeMenu = null;
	private ASVoiceMenu mVoiceMenu = null;
	
	/**
	 * When mIsAlwaysVisible is true the toolbar never slides and mToolbarVisible keeps its
	 * constructor value.
	 */
	private boolean mToolbarVisible = true;
	private boolean mIsAlwaysVisible = true;
	
	private StoryBook mBook = null;
	private ClickableSprite mTouchOutterSpaceSfSprite = null;
	ASStoryToolBarHandler mHandler;
	ClickableSprite iconMute = null;
	
	/**
	 * Scale applied to every sub menu; it also sets their start height before sliding in, e.g.
	 * 1.5*200 = 300 for subtitle and read mode, 1.5*210 = 315 for voice.
	 */
	float scaleMenu = 1.5f;
	
	/**
	 * Time of the last fast-page panel open or removal; starting at construction time means a
	 * fast-page tap within 300 ms of creating the toolbar is ignored too.
	 */
	private long  intSubMenuFastPageClickTime = System.currentTimeMillis();
	
	public ASStoryToolBar(boolean enable, StoryBook book, boolean alwaysVisible)
	{
		// Transparent 1024x139 layer that serves as the toolbar's layout and touch area.
		super(ccColor4B.ccc4(0,0,0,0), CGSize.make(1024,139));
		
		this.toolbarBg = new ClickableSprite("toolbar/toolbar.png");
		this.toolbarBg.setPosition(513, 139/2);
		this.addChild(this.toolbarBg);

		mToolbarVisible = enable ;
		mBook = book;
		mIsAlwaysVisible = alwaysVisible;
		this.initSubNodes();
		// Registers this toolbar as the static listener the page-preview layer reports clicks and
		// removals to.
		ASPagePreviewLayer.pagePreviewClickListener = this;
	}
	
	private void initSubNodes()
	{
		// Invisible 100x100 hit area near the centre of the bar that toggles the toolbar in and
		// out.
		ClickableSprite touchRect = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(100, 100));
		touchRect.setPosition(490, 88);
		touchRect.setIsTargetTouchEnabled(true);
		touchRect.setClickListener(new ClickListener()
		{
			@Override
			public void onCancel() {}
			
			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {return true;}
			
			@Override
			public boolean onClick(ClickableSprite sprite) 
			{
				// switchToolbarShowHide always returns true, so the tap is always reported as
				// handled.
				return switchToolbarShowHide();
			}
			
		});
		addChild(touchRect , 0 ,STORY_TOOLBAR_TOUCHRECT);
		
		ClickableSprite realIcon = null;
		
		// Icons sit at y = 50 and are added with the tag constants that onClick dispatches on.
		realIcon = new ClickableSprite("toolbar/pages.png");
		realIcon.setPosition(56, 50);
		addChild(realIcon , 0 ,STORY_TOOLBAR_FASTPAGE);
		realIcon.setIsTouchEnabled(true);
		
		realIcon = new ClickableSprite("toolbar/language.png");
		realIcon.setPosition(162, 50);
		addChild(realIcon , 0,STORY_TOOLBAR_SUBTITLE );
		realIcon.setIsTouchEnabled(true);
		
		realIcon = new ClickableSprite("toolbar/read.png");
		realIcon.setPosition(272, 50);
		addChild(realIcon , 0,STORY_TOOLBAR_READMODE );
		realIcon.setIsTouchEnabled(true);
		
		realIcon = new ClickableSprite("toolbar/sound.png");
		realIcon.setPosition(385, 50);
		addChild(realIcon , 0 ,STORY_TOOLBAR_VOICE);
		realIcon.setIsTouchEnabled(true);
		// mid line
		
		realIcon = new ClickableSprite("toolbar/paint.png");
		realIcon.setPosition(630, 50);
		addChild(realIcon , 0 ,STORY_TOOLBAR_STORYPAINT);
		realIcon.setIsTouchEnabled(true);
		
		realIcon = new ClickableSprite("toolbar/storyking.png");
		realIcon.setPosition(730, 50);
		addChild(realIcon , 0 ,STORY_TOOLBAR_STORYKING);
		realIcon.setIsTouchEnabled(true);
		
		
		// The starting icon reflects the current mute state, icon_mute2 when muted and icon_mute
		// otherwise, matching the swap done in onClick.
		iconMute = new ClickableSprite(
				SoundEngine.sharedEngine().isMute() 
					? "toolbar/icon_mute2.png" 
							:"toolbar/icon_mute.png");
		iconMute.setPosition(830, 50);
		addChild(iconMute , 0 , STORY_TOOLBAR_MUTE);
		iconMute.setIsTouchEnabled(true);
		
		realIcon = new ClickableSprite("toolbar/icon_share.png");
		realIcon.setPosition(930, 50);
		addChild(realIcon , 0,STORY_TOOLBAR_SHARE );
		realIcon.setIsTouchEnabled(true);
		
		ClickableSprite separateLine ;
		
		// Divider images between icon groups; untagged, they take no part in click handling.
		separateLine = new ClickableSprite("toolbar/toolbar_bar.png");
		separateLine.setPosition(104, 50);
		addChild(separateLine , 0);
		
		separateLine = new ClickableSprite("toolbar/toolbar_bar.png");
		separateLine.setPosition(220, 50);
		addChild(separateLine , 0);
		
		separateLine = new ClickableSprite("toolbar/toolbar_bar.png");
		separateLine.setPosition(326, 50);
		addChild(separateLine , 0);
		
		separateLine = new ClickableSprite("toolbar/toolbar_bar.png");
		separateLine.setPosition(680, 50);
		addChild(separateLine , 0);
		
		separateLine = new ClickableSprite("toolbar/toolbar_bar.png");
		separateLine.setPosition(780, 50);
		addChild(separateLine , 0);
		
		separateLine = new ClickableSprite("toolbar/toolbar_bar.png");
		separateLine.setPosition(880, 50);
		addChild(separateLine , 0);
		
		
		
		// Each sub menu is built hidden at z-order 11 with this toolbar as handler;
		// setSubMenuVisible later slides it in.
		mSubtitleMenu = new ASSubtitleMenu("toolbar/language-bg.png" , mBook);
		mSubtitleMenu.setScale(scaleMenu);
		mSubtitleMenu.setAnchorPoint(0.5f, 0f);
		mSubtitleMenu.setPosition(162,200);
		mSubtitleMenu.setTag(STORY_SUBMENU_SUBTITLE);
		mSubtitleMenu.setHandler(this);
		this.addChild(mSubtitleMenu , 11);
		mSubtitleMenu.setVisible(false);
			
		mReadModeMenu = new ASReadModeMenu("toolbar/mode-bg.png" , mBook);
		mReadModeMenu.setHandler(this);
		mReadModeMenu.setScale(scaleMenu);
		mReadModeMenu.setAnchorPoint(0.5f, 0f);
		mReadModeMenu.setPosition(273,180);
		mReadModeMenu.setTag(STORY_SUBMENU_READMODE);
		this.addChild(mReadModeMenu , 11);
		mReadModeMenu.setVisible(false);
		
		mVoiceMenu = new ASVoiceMenu("toolbar/voice-bg.png" , mBook);
		mVoiceMenu.setHandler(this);
		mVoiceMenu.setScale(scaleMenu);
		mVoiceMenu.setAnchorPoint(0.5f, 0f);
		mVoiceMenu.setPosition(382,210);
		mVoiceMenu.setTag(STORY_SUBMENU_VOICE);
		this.addChild(mVoiceMenu , 11);
		mVoiceMenu.setVisible(false);
		

		// transparent area that catches touches outside the open sub menu
		mTouchOutterSpaceSfSprite = ClickableSprite.sprite(
				new ccColor4B(0, 0, 0, 0),
				CGSize.make(1024, 768));
		
		// Full-screen 1024x768 catcher centred at y = 520; while visible it intercepts touches
		// outside the open menu.
		mTouchOutterSpaceSfSprite.setPosition(512, 650-130);
		mTouchOutterSpaceSfSprite.setIsTargetTouchEnabled(true,false);
		mTouchOutterSpaceSfSprite.setVisible(false);
		mTouchOutterSpaceSfSprite.setClickListener(new ClickListener()
		{
			@Override
			public void onCancel() {}
			
			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent event) 
			{ 
				// The outside-touch work is posted to the Android UI thread through the director's
				// activity instead of running in the touch callback.
				CCDirector.sharedDirector().getActivity().runOnUiThread(new OutsideTouchTask(ASStoryToolBar.this));
				return true;
			}
			
			@Override
			public boolean onClick(ClickableSprite sprite) {return true;}
			
		});
		addChild(mTouchOutterSpaceSfSprite,0);
	}
	
	/**
	 * Only writes the event name to the log.
	 */
	void sendFuncEvent(final String eventName)
	{
		Logger.log("send function event(do nothing) :" + eventName);
	}
	
	public void setHandler(ASStoryToolBarHandler asStoryToolBarHandler) {
		this.mHandler = asStoryToolBarHandler;
	}
	
    /**
     * Toggles the requested sub menu: requesting the open one (or NONE while nothing is open)
     * closes it and sets NONE; any other request opens that one and hides the rest. For example,
     * with READ_MODE open, asking for VOICE hides read mode, slides voice in and sets
     * mVisibleSubMenu to VOICE.
     */
    private void setSubMenuVisible( SubMenuType subMenuType){
        
    	// The catcher is shown only when switching to a different, real sub menu; closing or NONE
    	// hides it.
    	if ( this.mVisibleSubMenu != subMenuType && subMenuType != SubMenuType.NONE)
    	{
    		this.mTouchOutterSpaceSfSprite.setVisible(true);
    	}else{
    		this.mTouchOutterSpaceSfSprite.setVisible(false);
    	}
    	
	    if( this.mVisibleSubMenu == subMenuType){
	    	
    		if (subMenuType == SubMenuType.FAST_PAGE)
    		{
    			hidePagesPanel();
	        }
    		if (subMenuType == SubMenuType.SUBTITLE)
    		{
    			mSubtitleMenu.setVisible(false);
    		}
	        if ( subMenuType== SubMenuType.READ_MODE){
	        	this.mReadModeMenu.setVisible(false);
	        }
	        if ( subMenuType== SubMenuType.VOICE){
	        	this.mVoiceMenu.setVisible(false);
	        }
	        // Also reached for NONE when nothing is open, so the handler still gets onSubMenuHide.
	        this.mVisibleSubMenu = SubMenuType.NONE;
	        if (this.mHandler != null)
	        	this.mHandler.onSubMenuHide();
	        
	    }
	    else{
	        // show
	    	if( subMenuType ==SubMenuType.FAST_PAGE)
	    	{
	    		// A request within 300 ms of the last open or removal returns before any menu or
	    		// mVisibleSubMenu is changed.
	    		if ( ( this.intSubMenuFastPageClickTime + 300 /*短時間內的連續點擊不做任何動作*/) > System.currentTimeMillis() )
	    		{
	    			return;
	    		}
	    		
	    		// The panel is created only when no child carries the panel tag, so repeated
	    		// requests never stack panels; it starts at y = 300 and slides to y = 240 over 0.3
	    		// s.
	    		CCNode oldNode = getChildByTag(STORY_FASTPAGE_PREVIEW_PANEL);
	    		if(oldNode == null)
	    		{
	    			ASPagePreviewLayer pagePreviewLayer = ASPagePreviewLayer.sprite();
	    			pagePreviewLayer.setPosition(512, 300);
	    			pagePreviewLayer.setTag(STORY_FASTPAGE_PREVIEW_PANEL);
	    			addChild(pagePreviewLayer,100);
	    			pagePreviewLayer.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(512,240)));
	    			
	    			this.mHandler.onFastPagingShow();
	    			// The catcher shown above is hidden again for the fast-page panel.
	    			this.mTouchOutterSpaceSfSprite.setVisible(false);
	    		}
	    		this.intSubMenuFastPageClickTime = System.currentTimeMillis();
		    	
	    	}else{
	    		// Any other request removes the page panel if present and reports
	    		// onFastPagingHidden.
	    		hidePagesPanel();
	    	}
	        if( subMenuType ==SubMenuType.SUBTITLE){
	            // Each shown menu is first placed at scaleMenu times its base height, made
	            // visible, then moved over 0.3 s to the background height minus 49.
	            this.mSubtitleMenu.runAction(CCSequence.actions(CCPlace.action(CGPoint.make(162,scaleMenu*200)),CCShow.action(),CCMoveTo.action(0.3f, CGPoint.ccp(162, this.toolbarBg.getContentSize().height - 49 )   )));
	        }
	        else{
	            this.mSubtitleMenu.setVisible(false);
	        }
	        if( subMenuType ==SubMenuType.READ_MODE){
	            this.mReadModeMenu.runAction(CCSequence.actions(CCPlace.action(CGPoint.make(273,scaleMenu*200)),CCShow.action(),CCMoveTo.action(0.3f, CGPoint.ccp(273, this.toolbarBg.getContentSize().height -49  )   )));
	        }
	        else{
	            this.mReadModeMenu.setVisible(false);
	        }
	        if( subMenuType ==SubMenuType.VOICE){
	            this.mVoiceMenu.runAction(CCSequence.actions(CCPlace.action(CGPoint.make(382,scaleMenu*210)),CCShow.action(),CCMoveTo.action(0.3f, CGPoint.ccp(382, this.toolbarBg.getContentSize().height -49  ))));
	        }
	        else{
	            this.mVoiceMenu.setVisible(false);
	        }
	        if(subMenuType == SubMenuType.NONE)
	        {
            	if (this.mHandler != null)
            		this.mHandler.onSubMenuHide();
            }
	        else
	        {
            	if (this.mHandler != null)
            		this.mHandler.onSubMenuShow();
            }
	        this.mVisibleSubMenu = subMenuType;
	        
	    }
	}
	
	/**
	 * Notifies the handler first, then removes the panel child with cleanup if it exists; with no
	 * panel present only the notification happens.
	 */
	private void hidePagesPanel()
	{
		mHandler.onFastPagingHidden();
		CCNode node = getChildByTag(STORY_FASTPAGE_PREVIEW_PANEL);
    	if(node != null)
    	{
    		removeChild(node,true);
    	}
	}
	
	/**
	 * Every tap first tells the handler to show the back button; sub menu tags return after
	 * toggling, and the touch-rect tag falls through the remaining checks without a match.
	 */
	@Override
	public void onClick(CCSprite sender, int tag)
	{
		if (mHandler != null)
			mHandler.onBackButtonVisible();
			
		if ( tag == this.STORY_TOOLBAR_TOUCHRECT ){
			 this.switchToolbarShowHide();
		}
		if( tag == this.STORY_TOOLBAR_FASTPAGE ){
			this.sendFuncEvent("快速翻頁");
			setSubMenuVisible( SubMenuType.FAST_PAGE );
			return;
		}
		if( tag == this.STORY_TOOLBAR_SUBTITLE ){
			setSubMenuVisible( SubMenuType.SUBTITLE );
			return;
		}
		if( tag == this.STORY_TOOLBAR_READMODE ){
			setSubMenuVisible( SubMenuType.READ_MODE );
			return;
		}
		if( tag == this.STORY_TOOLBAR_VOICE ){
			setSubMenuVisible( SubMenuType.VOICE );
			return;
		}
		if( tag == this.STORY_TOOLBAR_MUTE ){
			// Mute state is read before toggling, so the new icon shows the state after the
			// switch: muted becomes unmuted with icon_mute, unmuted becomes muted with icon_mute2.
			CCTexture2D texture = new CCTexture2D();
			this.sendFuncEvent( 
					SoundEngine.sharedEngine().isMute()
					?"開啟靜音"
					:"關閉靜音");
			
			if ( SoundEngine.sharedEngine().isMute() )
			{
				SoundEngine.sharedEngine().unmute();
				texture.initWithImage(ImageLoader.loadBitmap("toolbar/icon_mute.png"));
			}else{
				SoundEngine.sharedEngine().mute();
				texture.initWithImage(ImageLoader.loadBitmap("toolbar/icon_mute2.png"));
			}
			
			this.iconMute.setTexture(texture);
			return;
		}
		if( tag == this.STORY_TOOLBAR_SHARE ){
			sendFuncEvent("Facebook分享");
			// Shares using the book held by AppSession, not mBook.
			Book book = AppSession.getInstance().getBook();
			AppSession.getInstance().share(
					AppSession.buildShareBundle(book.getBookId())
					);
			return;
		}
		if( tag == this.STORY_TOOLBAR_STORYPAINT ){
			// Closes any sub menu and calls beforeExit before the check; with no paint pages only
			// a toast is shown and the scene stays.
			this.setSubMenuVisible( SubMenuType.NONE );
			if (this.mHandler != null)
				this.mHandler.beforeExit();
			// check paint exist
			if (mBook.getPaintPageCount() <= 0)
			{
				AppSession.getInstance().getLogin().showToast("無繪圖頁");
			}else{
				if (this.mHandler != null)
					this.mHandler.onContentUsageLog();
				sendFuncEvent("繪圖");
				// Slides the paint scene in from the right over 0.5 s.
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPaintLayer.scene()));
			}
			return;
		}
		if( tag == this.STORY_TOOLBAR_STORYKING ){
			
			// Unlike painting, story-king always leaves the scene; the handler callbacks run only
			// when a handler is set.
			this.setSubMenuVisible( SubMenuType.NONE );
			if (this.mHandler != null)
			{
				this.mHandler.beforeExit();
				this.mHandler.onCallout_StoryKing();
			}
			sendFuncEvent("我是故事王");
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryKingLayer.scene()));

			return;
		}
		
	}

	/**
	 * Forwards sub menu clicks to the handler unchanged.
	 */
	@Override
	public void onASMenuToolbarClicked(ASMenu menu, int tag)
	{
		if (mHandler != null)
			this.mHandler.onASMenuToolbarClicked(menu, tag);
	}

	/**
	 * Toggles the toolbar between shown at y = 69 (integer 139/2) and hidden at y = -10, sliding
	 * over 0.5 s. A locked book returns true with no change; otherwise any sub menu is closed
	 * first, and when always visible only the catcher is reset.
	 */
	public boolean switchToolbarShowHide()
	{
		if (this.mBook.isLocked())
			return true;
		
		this.setSubMenuVisible( SubMenuType.NONE );
		
		if ( this.mIsAlwaysVisible == false )
		{
			if( this.mToolbarVisible == true ){
				this.mToolbarVisible = false;
				CCMoveTo ccMoveTo = CCMoveTo.action(0.5f, CGPoint.ccp(512, -10));			
				this.runAction(ccMoveTo);
				if(this.mHandler != null ){
					this.mHandler.onToolBarHide();
				}
			}
			else{
				this.mToolbarVisible = true;
				CCMoveTo ccMoveTo = CCMoveTo.action( 0.5f,CGPoint.ccp(512, 139/2));			
				this.runAction(ccMoveTo);
				if( this.mHandler != null ){
					this.mHandler.onToolBarShow();
				}
			}
		}
		// Catcher visibility follows toolbar visibility after the toggle.
		this.mTouchOutterSpaceSfSprite.setVisible(mToolbarVisible);
		return true;
	}
	
	@Override
	public void onExit()
	{
		// AppSession listener registration follows node lifetime: added on enter, removed on exit.
		super.onExit();		
		AppSession.getInstance().removeListener(this);
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		AppSession.getInstance().addListener(this);
	}

	/**
	 * Records a start time when the current layer key names the story preview, sets the AppSession
	 * book's page and replaces the scene with the page view.
	 */
	@Override
	public void onPagePreviewClicked(int index)
	{
		if(AppSession.getInstance().getString("Current_layer").equals("StoryPreviewLayer"))
		{
			setStartTime();
		}

		if (mHandler != null)
			this.mHandler.beforeExit();
		AppSession.getInstance().getBook().setCurrentPage(index);
		CCDirector.sharedDirector().replaceScene(StoryPageViewLayer.scene());
		
	    // Resets the preview layer's static state after the scene switch.
	    ASPagePreviewLayer.resetPagePreview();
	}

	/**
	 * Stores the current local time as yyyyMMddHHmmss under ContentUsageLogStartTime; the year is
	 * left unpadded, every other field is two digits.
	 */
	private void setStartTime()
	{

		Calendar calendar    = Calendar.getInstance();
	 	int intYear  			 = calendar.get(Calendar.YEAR);
	 	// Calendar.MONTH counts from 0, so 1 is added.
	 	int intMonth            = calendar.get(Calendar.MONTH) +1;
	 	int intDay      		 = calendar.get(Calendar.DAY_OF_MONTH);
	 	int intHour     		 = calendar.get(Calendar.HOUR_OF_DAY);
	 	int intMinute           = calendar.get(Calendar.MINUTE);
	 	int intSecond   		 = calendar.get(Calendar.SECOND);

	 	String strMonth    = format(intMonth);
	 	String strDay      = format(intDay);
	 	String strHour     = format(intHour);
	 	String strMinute  = format(intMinute);
	 	String strSecond  = format(intSecond);

	 	String strStartTime = String.valueOf(intYear)+strMonth+ strDay + strHour + strMinute     +strSecond;
		AppSession.getInstance().putString("ContentUsageLogStartTime",strStartTime);		

	}
	
	/**
	 * Left-pads a one-digit number with zero: 7 gives "07", 12 stays "12".
	 */
	private String format(final int i)
	{
		 String strTemp = "";
		 strTemp += i;
		 if( strTemp.length() == 1 )
		 {
			 strTemp = "0" + strTemp;
		 }
		 return strTemp;
	}
	

	/**
	 * Acts only when the removed object is the current preview panel and fast-page is the open
	 * menu; other removals are ignored.
	 */
	@Override
	public void onPagePreviewOnRemove(Object obj) {
		if( obj instanceof CCNode)
		{
			CCNode n = (CCNode)obj;
			CCNode oldNode = getChildByTag(STORY_FASTPAGE_PREVIEW_PANEL);
			if( oldNode == n && this.mVisibleSubMenu == SubMenuType.FAST_PAGE)
			{
				mVisibleSubMenu = SubMenuType.NONE;
				// Restarts the 300 ms debounce so a tap right after removal does not reopen the
				// panel.
				this.intSubMenuFastPageClickTime = System.currentTimeMillis() ;
				hidePagesPanel();
				if (this.mHandler != null)
					this.mHandler.onSubMenuHide();
				// Restores the catcher to match toolbar visibility.
				mTouchOutterSpaceSfSprite.setVisible(mToolbarVisible);
			}
		}
	}
}
