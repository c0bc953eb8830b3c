/*
 * Draws a 1024x139 bottom toolbar made of tagged icon sprites, separator bars, two slide-in
 * submenus (read mode and voice) and page and catalog preview panels that are created when opened.
 * Clicks arrive in onClick, which uses the child tag to open a submenu, toggle mute, share, or
 * switch to the paint scene. setSubMenuVisible and onPagePreviewOnRemove keep track of the open
 * submenu in mVisibleSubMenu and report changes to the handler. A transparent full-screen sprite
 * catches taps outside an open submenu and posts an OutsideTouchTask to the UI thread. setHandler
 * must be called before a preview panel is opened or closed, because those paths call mHandler
 * without a null check.
 */
package tw.com.gardatro.layer.ToolBar;

import android.view.MotionEvent;

import j7.AppSession;

import java.util.Calendar;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.instant.CCShow;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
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
import tw.com.gardatro.layer.Story.StoryPaintLayer;
import tw.com.gardatro.layer.ToolBar.menu.ASCatalogPreviewLayer;
import tw.com.gardatro.layer.ToolBar.menu.ASMenu;
import tw.com.gardatro.layer.ToolBar.menu.ASMenuHandler;
import tw.com.gardatro.layer.ToolBar.menu.ASPagePreviewClickListener;
import tw.com.gardatro.layer.ToolBar.menu.ASPagePreviewLayer;
import tw.com.gardatro.layer.ToolBar.menu.ASPoemVoiceMenu;
import tw.com.gardatro.layer.ToolBar.menu.ASReadModeMenu;
import tw.com.gardatro.layer.pageview.PoemPageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;
import v7.Book2;

import b8.ImageLoader;
import b8.Logger;

public class ASPoemToolBar extends ClickableSprite implements OnSpriteClickListener, ASMenuHandler, ASPagePreviewClickListener {
	/**
	 * Tags for the preview panels, which are added only when opened. getChildByTag with these tags
	 * tells whether a panel already exists.
	 */
	private static final int CATALOG_PREVIEW_PANEL = 20005;
	private static final int FASTPAGE_PREVIEW_PANEL = 20004;
	/**
	 * Tags assigned to child nodes. onClick compares the incoming tag with these values to choose
	 * an action.
	 */
	public static final int SUBMENU_READMODE = 1005111;
	public static final int SUBMENU_VOICE = 1005112;
	public static final int TOOLBAR_CATALOG = 1005101;
	public static final int TOOLBAR_FASTPAGE = 1005102;
	public static final int TOOLBAR_MUTE = 1005106;
	public static final int TOOLBAR_READMODE = 1005103;
	public static final int TOOLBAR_SHARE = 1005107;
	public static final int TOOLBAR_STORYPAINT = 1005108;
	public static final int TOOLBAR_TOUCHRECT = 1005100;
	public static final int TOOLBAR_VOICE = 1005104;
	/**
	 * NONE means no submenu is open. setSubMenuVisible receives one of these values and compares
	 * it with mVisibleSubMenu.
	 */
	public enum SubMenuType {NONE, CATALOG, FAST_PAGE, SUBTITLE, READ_MODE, VOICE};
	ASPoemToolBarHandler mHandler;
	/**
	 * Holds the currently open submenu. Requesting the same value again in setSubMenuVisible
	 * closes it and resets this to NONE.
	 */
	private SubMenuType mVisibleSubMenu = SubMenuType.NONE;
	private ASReadModeMenu mReadModeMenu = null;	
	private ASPoemVoiceMenu mVoiceMenu=null;
	private boolean mToolbarVisible = true;
	/**
	 * When true, switchToolbarShowHide never slides the toolbar. It only closes submenus and
	 * updates the outside-touch sprite.
	 */
	private boolean mIsAlwaysVisible = true;
	private Book2 mBook = null;
	/**
	 * Transparent 1024x768 sprite that is visible only while a submenu is open, so a tap outside
	 * that submenu can close it.
	 */
	private ClickableSprite mTouchOutterSpaceSfSprite = null;
	
	ClickableSprite icon_mute=null;
	/**
	 * Scale shared by both submenus. It also sets their starting height for the slide-in, e.g.
	 * 200*1.5 = 300 for read mode.
	 */
	float scaleMenu=1.5f;
	
	/**
	 * Time of the last panel open or panel removal. Opening the page or catalog panel is ignored
	 * within 300 ms of it, and seeding it here also ignores taps in the first 300 ms after
	 * construction.
	 */
	private long intSubMenuFastPageClickTime;

	private final ClickableSprite toolbar_bg = new ClickableSprite("toolbar/toolbar.png");

	public ASPoemToolBar(boolean pToolbarVisible, Book2 pBook, boolean isAlwaysVisible) {
		super(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 139));
		intSubMenuFastPageClickTime = System.currentTimeMillis();
		
		// 139/2 is integer division, so the background is centred at y 69.
		toolbar_bg.setPosition(513,139/2);
		addChild(toolbar_bg);
		

		// These fields must be set before initSubNodes, which passes mBook to both submenus.
		mToolbarVisible = pToolbarVisible;
		mBook = pBook;
		mIsAlwaysVisible = isAlwaysVisible;
		initSubNodes();
	}
	/**
	 * Pads to two digits: 7 becomes "07" and 12 stays "12". Only a one-character result is padded.
	 */
	private String format(int pInt) {
		String rlt = pInt+"";
		if(rlt.length() == 1) {
			rlt = "0" + rlt;
		}
		return rlt;
	}
	/**
	 * The handler is notified before any removal, even when neither panel is present. Removal uses
	 * cleanup true.
	 */
	private void hidePagesPanel() {
		this.mHandler.onFastPagingHidden();
		CCNode existingFastPageSpr = getChildByTag(FASTPAGE_PREVIEW_PANEL);
		if (existingFastPageSpr != null) {
			removeChild(existingFastPageSpr, true);
		}
		CCNode existingCatalogSpr = getChildByTag(CATALOG_PREVIEW_PANEL);
		if (existingCatalogSpr != null) {
			removeChild(existingCatalogSpr, true);
		}
	}
	private void initSubNodes() {
		// Invisible 100x100 hit area at (490, 88) that toggles the toolbar. Its onTouch returns
		// true so it claims the touch.
		ClickableSprite touchArea = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(100, 100));
		touchArea.setPosition(490, 88);
		touchArea.setIsTargetTouchEnabled(true);
		touchArea.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {}
			@Override
			public boolean onTouch(ClickableSprite clickbaleSprite, MotionEvent event) {
				return true;
			}
			@Override
			public boolean onClick(ClickableSprite clickbaleSprite) {
				switchToolbarShowHide();
				return true;
			}
		});
		addChild(touchArea, 0, TOOLBAR_TOUCHRECT);
		
		// Each icon gets a TOOLBAR_* tag so onClick can tell which icon was tapped.
		ClickableSprite sprite1 = new ClickableSprite("toolbar/tb_index.png");
		sprite1.setPosition(56,50);
		addChild(sprite1, 0, TOOLBAR_CATALOG);
		sprite1.setIsTouchEnabled(true);

		ClickableSprite sprite2 = ClickableSprite.sprite("toolbar/pages.png"); sprite2.setPosition(162, 50);
		addChild(sprite2, 0, TOOLBAR_FASTPAGE);
		sprite2.setIsTouchEnabled(true);

		ClickableSprite sprite3 = ClickableSprite.sprite("toolbar/read.png"); sprite3.setPosition(272, 50);
		addChild(sprite3, 0, TOOLBAR_READMODE);
		sprite3.setIsTouchEnabled(true);
		
		ClickableSprite sprite4= ClickableSprite.sprite("toolbar/sound.png"); sprite4.setPosition(385, 50);
		addChild(sprite4, 0, TOOLBAR_VOICE);
		sprite4.setIsTouchEnabled(true);
	
		ClickableSprite sprite6 = ClickableSprite.sprite("toolbar/paint.png"); sprite6.setPosition(630, 50);
		addChild(sprite6, 0, TOOLBAR_STORYPAINT);
		sprite6.setIsTouchEnabled(true);
		
		// Picks the icon from the current mute state so it matches at creation. onClick swaps the
		// texture on every toggle.
		icon_mute = new ClickableSprite(SoundEngine.sharedEngine().isMute() ? "toolbar/icon_mute2.png" : "toolbar/icon_mute.png");
		icon_mute.setPosition(730, 50);
		addChild(icon_mute, 0, TOOLBAR_MUTE);
		icon_mute.setIsTouchEnabled(true);

		ClickableSprite sprite8 = new ClickableSprite("toolbar/icon_share.png");
		sprite8.setPosition(830, 50);
		addChild(sprite8, 0, TOOLBAR_SHARE);
		sprite8.setIsTouchEnabled(true);
		
		// Separator bars between icons. They are untagged and not touch-enabled.
		ClickableSprite bar1 = new ClickableSprite("toolbar/toolbar_bar.png");
		bar1.setPosition(104, 50);
		addChild(bar1,0);
		bar1 = new ClickableSprite("toolbar/toolbar_bar.png");
		bar1.setPosition(220, 50);
		addChild(bar1,0);
		bar1 = new ClickableSprite("toolbar/toolbar_bar.png");
		bar1.setPosition(326, 50);
		addChild(bar1,0);
		bar1 = new ClickableSprite("toolbar/toolbar_bar.png");
		bar1.setPosition(680, 50);
		addChild(bar1,0);
		bar1 = new ClickableSprite("toolbar/toolbar_bar.png");
		bar1.setPosition(780, 50);
		addChild(bar1,0);
		bar1 = new ClickableSprite("toolbar/toolbar_bar.png");
		bar1.setPosition(880, 50);
		addChild(bar1,0);
		
		// Both submenus are added once at z 11 and start hidden. setSubMenuVisible slides them in
		// or hides them rather than creating or removing them.
		mReadModeMenu = new ASReadModeMenu("toolbar/mode-bg.png", mBook);
		mReadModeMenu.setHandler(this);
		mReadModeMenu.setScale(scaleMenu);
		mReadModeMenu.setAnchorPoint(0.5f, 0);
		mReadModeMenu.setPosition(273, 180);
		mReadModeMenu.setTag(SUBMENU_READMODE);
		addChild(mReadModeMenu, 11);
		mReadModeMenu.setVisible(false);
		
		mVoiceMenu=new ASPoemVoiceMenu("toolbar/mode-bg.png", mBook);
		mVoiceMenu.setHandler(this);
		mVoiceMenu.setScale(scaleMenu);
		mVoiceMenu.setAnchorPoint(0.5f, 0);
		mVoiceMenu.setPosition(382, 210);
		mVoiceMenu.setTag(SUBMENU_VOICE);
		addChild(mVoiceMenu,11);
		mVoiceMenu.setVisible(false);

		// Starts hidden. Its onTouch hands the work to an OutsideTouchTask on the Android UI
		// thread through runOnUiThread.
		mTouchOutterSpaceSfSprite = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0,0), CGSize.make(1024, 768));
		mTouchOutterSpaceSfSprite.setPosition(512, 520);
		mTouchOutterSpaceSfSprite.setIsTargetTouchEnabled(true, false);
		mTouchOutterSpaceSfSprite.setVisible(false);
		mTouchOutterSpaceSfSprite.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite clickbaleSprite, MotionEvent event) {
				CCDirector.sharedDirector().getActivity().runOnUiThread(new OutsideTouchTask(ASPoemToolBar.this));
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite clickbaleSprite) {
				return true;
			}
		});
		addChild(mTouchOutterSpaceSfSprite, 0);
		// Static listener fields, so the preview layers report clicks and removals to the most
		// recently constructed toolbar.
		ASPagePreviewLayer.pagePreviewClickListener = this;
		ASCatalogPreviewLayer.pagePreviewClickListener = this;
	}
	/**
	 * Builds a year-month-day-hour-minute-second string with two-digit fields. Calendar.MONTH is
	 * zero-based, so index 0 becomes "01". The string is stored in AppSession.
	 */
	private void setStartTime(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);


		String strTime = "" + year + format(month+1) + format(day) + format(hour) + format(minute) + format(second);
		AppSession.getInstance().putString("ContentUsageLogStartTime", strTime);
	}

	private void setSubMenuVisible(ASPoemToolBar.SubMenuType subMenu) {

		// The catcher is visible only when a different, non-NONE submenu is requested. For
		// example, opening VOICE from NONE shows it, and tapping VOICE again hides it.
		mTouchOutterSpaceSfSprite.setVisible(mVisibleSubMenu != subMenu && subMenu != ASPoemToolBar.SubMenuType.NONE);
		// Toggle-close branch. Requesting NONE while NONE is open also lands here and still calls
		// onSubMenuHide.
		if (mVisibleSubMenu == subMenu) {
			if (subMenu == ASPoemToolBar.SubMenuType.CATALOG) {
				hidePagesPanel();
			}
			if (subMenu == ASPoemToolBar.SubMenuType.FAST_PAGE) {
				hidePagesPanel();
			}
			if (subMenu == ASPoemToolBar.SubMenuType.READ_MODE) {
				mReadModeMenu.setVisible(false);
			}
			if (subMenu == ASPoemToolBar.SubMenuType.VOICE) {
				mVoiceMenu.setVisible(false);
			}
			mVisibleSubMenu = ASPoemToolBar.SubMenuType.NONE;
			if(mHandler != null) {
				mHandler.onSubMenuHide();
			}
			return;
		}

		if (subMenu == ASPoemToolBar.SubMenuType.FAST_PAGE) {
			//prevent quick click
			if(System.currentTimeMillis() < intSubMenuFastPageClickTime+300) {//ignore 300 milliseconds
				return;
			}
			CCNode existingSpr = getChildByTag(FASTPAGE_PREVIEW_PANEL);
			// The panel is created only if absent. It starts at y 300 and moves to y 240 over 0.3
			// s, and the catcher is hidden again while the panel is shown.
			if (existingSpr == null) {
				ASPagePreviewLayer fastPageSpr = ASPagePreviewLayer.sprite();
				fastPageSpr.setPosition(512, 300);
				fastPageSpr.setTag(FASTPAGE_PREVIEW_PANEL);
				addChild(fastPageSpr, 100);
				CCAction action =  CCMoveTo.action(0.3f, CGPoint.ccp(512, 240));
				fastPageSpr.runAction(action);
				this.mHandler.onFastPagingShow();
				mTouchOutterSpaceSfSprite.setVisible(false);
			}
			// The timestamp is refreshed even when the panel already existed.
			intSubMenuFastPageClickTime = System.currentTimeMillis(); 
		} else if (subMenu == ASPoemToolBar.SubMenuType.CATALOG) {
			//prevent quick click
			if(System.currentTimeMillis() < intSubMenuFastPageClickTime+300) {//ignore 300 milliseconds
				return;
			}
			CCNode existingSpr = getChildByTag(CATALOG_PREVIEW_PANEL);
			if (existingSpr == null) {
				ASCatalogPreviewLayer fastPageSpr = ASCatalogPreviewLayer.sprite();
				fastPageSpr.setPosition(512, 300);
				fastPageSpr.setTag(CATALOG_PREVIEW_PANEL);
				addChild(fastPageSpr, 100);
				CCAction action =  CCMoveTo.action(0.3f, CGPoint.ccp(512, 240));
				fastPageSpr.runAction(action);
				this.mHandler.onCatalogShow();
				mTouchOutterSpaceSfSprite.setVisible(false);
			}
			intSubMenuFastPageClickTime = System.currentTimeMillis(); 
		} else {
			// READ_MODE, VOICE and NONE first remove both preview panels, which also calls
			// onFastPagingHidden.
			hidePagesPanel();
		}

		//show read mode
		if (subMenu == ASPoemToolBar.SubMenuType.READ_MODE) {
			// Places the menu at (273, 300), shows it, then moves it over 0.3 s to 49 below the
			// background's content height.
			CCAction action = CCSequence.actions(CCPlace.action(CGPoint.make(273,200*scaleMenu)), CCShow.action(), CCMoveTo.action(0.3f, CGPoint.ccp(273, toolbar_bg.getContentSize().height-49)));
			mReadModeMenu.runAction(action);
		} else {
			mReadModeMenu.setVisible(false);
		}
		
		if (subMenu == ASPoemToolBar.SubMenuType.VOICE) {
			// The voice menu starts higher, at 210*1.5 = 315.
			CCAction action = CCSequence.actions(CCPlace.action(CGPoint.make(382,210*scaleMenu)), CCShow.action(), CCMoveTo.action(0.3f, CGPoint.ccp(382, toolbar_bg.getContentSize().height-49)));
			mVoiceMenu.runAction(action);
		} else {
			mVoiceMenu.setVisible(false);
		}


		// mVisibleSubMenu is updated only after this, so every check above compares against the
		// previous submenu.
		if(subMenu == ASPoemToolBar.SubMenuType.NONE) {
			if(mHandler != null) {
				mHandler.onSubMenuHide();
			}
		} else {
			if(mHandler != null) {
				mHandler.onSubMenuShow();
			}
		}	
		mVisibleSubMenu = subMenu;
	}
	@Override
	public void onASMenuToolbarClicked(ASMenu menu, int index) {
		if(mHandler != null) {
			mHandler.onASMenuToolbarClicked(menu, index);
		}
	}
	@Override
	public void onClick(CCSprite sprite, int tag) {
		Logger.debug("alexwu", "ASPoemToolbar tag="+tag);

		// Every click first asks the handler to show the back button, even a click that only
		// toggles the toolbar.
		if (mHandler != null) {
			mHandler.onBackButtonVisible();
		}
		if (tag == TOOLBAR_TOUCHRECT) {
			switchToolbarShowHide();
			return;
		} else if (tag == TOOLBAR_CATALOG) {
			 sendFuncEvent("目錄");
			 setSubMenuVisible(ASPoemToolBar.SubMenuType.CATALOG);
		} else if (tag == TOOLBAR_FASTPAGE) {
			 sendFuncEvent("快速翻頁");
			 setSubMenuVisible(ASPoemToolBar.SubMenuType.FAST_PAGE);
		} else if (tag == TOOLBAR_READMODE) {
			// switch read mode
			setSubMenuVisible(ASPoemToolBar.SubMenuType.READ_MODE);
		} else if (tag == TOOLBAR_VOICE) {
			//直接顯示
			setSubMenuVisible(ASPoemToolBar.SubMenuType.VOICE);
		} else if  (tag == TOOLBAR_MUTE) {
			// The label is chosen before the toggle, so it reflects the old state. The texture is
			// loaded for the new state.
			CCTexture2D texture = new CCTexture2D();
			sendFuncEvent(SoundEngine.sharedEngine().isMute()?"開啟靜音":"關閉靜音");
			if (SoundEngine.sharedEngine().isMute()) {
				SoundEngine.sharedEngine().unmute();
				texture.initWithImage(ImageLoader.loadBitmap("toolbar/icon_mute.png"));
				
			}
			else {
				SoundEngine.sharedEngine().mute();
				texture.initWithImage(ImageLoader.loadBitmap("toolbar/icon_mute2.png"));
			}
			icon_mute.setTexture(texture);
		} else if (tag == TOOLBAR_SHARE) {
			 sendFuncEvent("Facebook分享");
			 
			 // Shares the book held by AppSession, not mBook.
			 Book oBook = AppSession.getInstance().getBook();
			 AppSession.getInstance().share(AppSession.buildShareBundle(oBook.getBookId()));
		} else if (tag == TOOLBAR_STORYPAINT) {
			// Submenus close and beforeExit runs before the paint-page check, so both happen even
			// when the toast is shown and the scene stays.
			setSubMenuVisible(ASPoemToolBar.SubMenuType.NONE);//關閉其他的toolbar
			if (mHandler != null) {
				mHandler.beforeExit();
			}
			if(mBook.getPaintPageCount() > 0) {
				if(mHandler != null) {
					mHandler.onContentUsageLog();
				}
				sendFuncEvent("繪圖");
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPaintLayer.scene()));				
			} else {
				AppSession.getInstance().getLogin().showToast("無繪圖頁");
			}
		}
		
	}
	@Override
	public void onEnter() {
		super.onEnter();
		// Registered only while the toolbar is in the running scene. onExit removes the
		// registration.
		AppSession.getInstance().addListener(this);
	}	
	@Override
	public void onExit() {
		super.onExit();
		AppSession.getInstance().removeListener(this);
	}
	@Override
	public void onPagePreviewClicked(int pageNum) {
		if(AppSession.getInstance().getString("Current_layer").equals("PoemPreviewLayer"))
			setStartTime();
		if (mHandler != null) {
			mHandler.beforeExit();
		}

		// Sets the page on the session's book, replaces the scene with the page view, then resets
		// both preview layers.
		AppSession.getInstance().getBook().setCurrentPage(pageNum);
		CCScene oNewScene = PoemPageViewLayer.scene();
		CCDirector.sharedDirector().replaceScene(oNewScene);
		ASPagePreviewLayer.resetPagePreview();
		ASCatalogPreviewLayer.resetPagePreview();
	}
	@Override
	public void onPagePreviewOnRemove(Object pObj) {
		if (pObj instanceof CCNode) {
			
			// Matches when the removed node is the page panel while FAST_PAGE is open, or whenever
			// CATALOG is open regardless of which node was removed.
			if ((getChildByTag(FASTPAGE_PREVIEW_PANEL) == (CCNode) pObj && mVisibleSubMenu==ASPoemToolBar.SubMenuType.FAST_PAGE) || mVisibleSubMenu==ASPoemToolBar.SubMenuType.CATALOG) {
				mVisibleSubMenu = ASPoemToolBar.SubMenuType.NONE;
				// Refreshing the timestamp makes a tap within 300 ms of the removal do nothing.
				intSubMenuFastPageClickTime = System.currentTimeMillis(); 
				hidePagesPanel();
				if(mHandler != null) {
					mHandler.onSubMenuHide();
				}
				// Unlike setSubMenuVisible, this makes the catcher follow toolbar visibility.
				mTouchOutterSpaceSfSprite.setVisible(mToolbarVisible);
			} 
		}
		
	}
	/**
	 * Only logs the label.
	 */
	void sendFuncEvent(String label) {
		Logger.log("send function event(do nothing):"+label);
	}
	public void setHandler(ASPoemToolBarHandler obj) {
		mHandler = obj;
	}
	
	public boolean switchToolbarShowHide() {
		// A locked book makes this return without any change.
		if (mBook.isLocked()) {
			return true;
		}
		setSubMenuVisible(ASPoemToolBar.SubMenuType.NONE);
		if (!mIsAlwaysVisible) {
			if (mToolbarVisible) {
				mToolbarVisible = false;
				// Slides to y -10 to hide or y 69 to show over 0.5 s. When always visible, only
				// the catcher is updated.
				CCAction oAction = CCMoveTo.action(0.5f, CGPoint.ccp(512, -10));
				runAction(oAction);
				if (mHandler != null) {
					mHandler.onToolBarHide();
				}
			}
			else {
				mToolbarVisible = true;
				CCAction oAction = CCMoveTo.action(0.5f, CGPoint.ccp(512, 69));
				runAction(oAction);
				if (mHandler != null) {
					mHandler.onToolBarShow();
				}
			}
		}
		// The catcher follows toolbar visibility, and the method always returns true.
		mTouchOutterSpaceSfSprite.setVisible(mToolbarVisible);
		return true;
	}
}
