/*
 * Shows a preview screen for the book whose id is held in AppSession.currentBookId, with back,
 * sleep, auto, manual, record and cover buttons that each open the page-view scene in a different
 * read mode. The constructor looks up the book and makes it the session's current book. onEnter
 * builds the sprites on a transparent overlay and resets record mode and auto-read from the
 * language read-mode setting, and onClick dispatches on each sprite's tag. Toolbar sub-menu
 * callbacks switch touch on the launch buttons on and off, and onEnterTransitionDidFinish inserts
 * a bookBabycoin row while the session flag isFromPageView is set; onExit clears that flag.
 */
package tw.com.gardatro.layer.Story;

import android.content.ContentValues;

import b8.AudioManager;
import b8.Logger;

import j7.AppSession;
import j7.LanguageSettings;

import java.io.File;
import java.util.Calendar;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.ToolBar.ASStoryToolBar;
import tw.com.gardatro.layer.ToolBar.ASStoryToolBarHandler;
import tw.com.gardatro.layer.ToolBar.menu.ASMenu;
import tw.com.gardatro.layer.pageview.StoryPageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.StoryBook;

public class StoryPreviewLayer extends ASRunScenesListener implements
		OnSpriteClickListener, ASStoryToolBarHandler {
	/**
	 * These values serve both as the sprite tags that onClick dispatches on and as the keys
	 * onSubMenuShow and onSubMenuHide use to find children under background01.
	 */
	private static final int STORY_PREVIEW_AUTO = 1005100;
	private static final int STORY_PREVIEW_MANUAL = 1005101;
	private static final int STORY_PREVIEW_RECORD = 1005102;
	private static final int STORY_PREVIEW_SLEEP = 1005103;

	private static final int STORY_PREVIEW_BACKSTORY = 1005106;

	private static final int STORY_PREVIEW_COVER = 1005107;

	/**
	 * Read once when the layer is built; onEnter maps 0 to auto-read and any other value,
	 * including 1, to manual reading.
	 */
	int settingMode = LanguageSettings.getInstance().getReadMode();
	
	/**
	 * Book id copied from the session in the constructor, later written as the bookID column in
	 * onEnterTransitionDidFinish.
	 */
	private String mUDID = null;
	StoryBook book = null;
	/**
	 * Parent of every interactive child, so the getChildByTag lookups in the sub-menu callbacks
	 * search this sprite rather than the layer itself.
	 */
	private ClickableSprite background01 = null;

	/**
	 * Runs before onEnter, so book is null here when no book matches the id; onEnter then returns
	 * before any launch button is added.
	 */
	StoryPreviewLayer() {		
		mUDID = AppSession.getInstance().currentBookId;
		book = StoryBook.findById(mUDID);
		Logger.debug("book="+book);
		Logger.debug("book="+mUDID);
		AppSession.getInstance().setCurrentBook(book);
	}

	/**
	 * Left-pads one-digit numbers to two characters: 7 becomes "07", while 12 stays "12".
	 */
	private String format(int num) {
		String str = "" + num;
		if (str.length() == 1) {
			str = "0" + str;
		}
		return str;
	}	

	/**
	 * Each call builds a new layer, so the constructor reads currentBookId again every time the
	 * scene is created.
	 */
	public static CCScene scene() {
		Logger.debug("StoryPreviewLayer=scene()");		
		CCScene scene = CCScene.node();
		CCNode layer = new StoryPreviewLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * Builds a yyyyMMddHHmmss stamp; Calendar.MONTH counts from zero, so month index 2 becomes
	 * "03", and hour 9 becomes "09".
	 */
	private void setStartTime() {
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DATE);
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int s = calendar.get(Calendar.SECOND);
		String str = String.valueOf(y) + format(m + 1) + format(d) + format(h)
				+ format(minute) + format(s);
		AppSession.getInstance().putString("ContentUsageLogStartTime", str);
	}	

	@Override
	public void beforeExit() {
	}

	@Override
	public void onASMenuToolbarClicked(ASMenu aSMenu, int menuTag) {
	}

	@Override
	public void onBackButtonVisible() {
	}

	@Override
	public void onCallout_StoryKing() {
		// Leaves the book id and this layer's name in the session for code that runs after the
		// callout.
		AppSession.getInstance().putString("BOOKID", book.getBookId());
		AppSession.getInstance().putString("Current_layer", "StoryPreviewLayer");	
	}

	@Override
	public void onClick(CCSprite sp, int tag) {
		if (tag == STORY_PREVIEW_BACKSTORY) {
			// Back unmutes the sound engine if it is muted, then slides left to the scene the
			// session saved as previous, and clears the session's current-layer record after the
			// replace is requested.
			boolean isSilent = SoundEngine.sharedEngine().isMute();
			if(isSilent){
				SoundEngine.sharedEngine().unmute();
			}
			CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()));
			AppSession.getInstance().clearCurrentLayer();
		} else if (tag == STORY_PREVIEW_SLEEP) {
			// Every start branch stamps the start time, rewinds with setCurrentPage(0), and updates
			// BOOKID and the session id before StoryPageViewLayer.scene() is built.
			setStartTime();
			// Sleep is auto mode plus startSleepMode().
			book.setCurrentPage(0);
			book.setAutoRead(true);
			book.startSleepMode();
			AppSession.getInstance().putString("BOOKID", book.getBookId());
			AppSession.getInstance().currentBookId = book.getBookId();
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPageViewLayer.scene()));
		} else if (tag == STORY_PREVIEW_AUTO) {
			setStartTime();
			book.setCurrentPage(0);
			book.setAutoRead(true);
			AppSession.getInstance().putString("BOOKID", book.getBookId());
			AppSession.getInstance().currentBookId = book.getBookId();
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPageViewLayer.scene()));
		} else if (tag == STORY_PREVIEW_MANUAL) {
			setStartTime();
			book.setCurrentPage(0);
			book.setAutoRead(false);
			AppSession.getInstance().putString("BOOKID", book.getBookId());
			AppSession.getInstance().currentBookId = book.getBookId();
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPageViewLayer.scene()));
		} else if (tag == STORY_PREVIEW_RECORD) {
			// Record sets only setRecordMode(true); auto-read keeps the value chosen from settingMode
			// in onEnter.
			setStartTime();
			book.setCurrentPage(0);
			book.setRecordMode(true);
			AppSession.getInstance().putString("BOOKID", book.getBookId());
			AppSession.getInstance().currentBookId = book.getBookId();
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPageViewLayer.scene()));
		} else if (tag == STORY_PREVIEW_COVER) {
			// Cover sets neither auto-read nor record mode, so it reads with the values onEnter
			// chose from settingMode.
			setStartTime();
			book.setCurrentPage(0);
			AppSession.getInstance().putString("BOOKID", book.getBookId());
			AppSession.getInstance().currentBookId = book.getBookId();
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPageViewLayer.scene()));
		}
	}

	@Override
	public void onContentUsageLog() {
	}

	@Override
	public void onEnter() {
		super.onEnter();

		AppSession.getInstance().putString("Current_layer", "StoryPreviewLayer");

		// Stops and releases sounds left over from the previous scene before this one is built.
		SoundEngine.sharedEngine().stopSound();
		SoundEngine.sharedEngine().realesAllSounds();		
		AudioManager.getInstance().stopAll();

		ClickableSprite bg = new ClickableSprite("Story"
				+ File.separator + "story_bg.jpg");
		bg.setPosition(CCDirector.sharedDirector().winSize().width / 2,
				CCDirector.sharedDirector().winSize().height / 2);
		addChild(bg);

		// A fully transparent 1024x768 colour sprite centred on the window; the fixed positions
		// below, such as the back button at (48, 723), are placed inside it.
		background01 = ClickableSprite.sprite(
				ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024.0F, 768.0F));
		background01.setPosition(CCDirector.sharedDirector().winSize().width / 2,
				CCDirector.sharedDirector().winSize().height / 2);
		addChild(background01);

		// %03d with 5 selects tutorial/005.png at (650, 500); when addTutorialSprite returns a
		// sprite, it is reordered to z 99999 so it draws above the buttons added after it.
		ClickableSprite t = background01.addTutorialSprite(
				"storyPreviewLayer", 2,
				String.format("tutorial"
						+ File.separator + "%03d.png", 5), CGPoint.make(650f, 500f),
				CGPoint.make(0, 0));

		if (t != null) {
			background01.reorderChild(t, 99999);
		}

		// Added before the null-book check, so the back button is still there when the book failed
		// to load.
		ClickableSprite backStoryButton = new ClickableSprite("total"
				+ File.separator + "back.png");
		
		backStoryButton.setPosition(CGPoint.ccp(48.0F,723.0F));
		backStoryButton.setTag(STORY_PREVIEW_BACKSTORY);
		backStoryButton.setIsTouchEnabled(true);
		background01.addChild(backStoryButton);		

		if (book == null) {
			Logger.log("get book[id]:" + AppSession.getInstance().currentBookId+" error!!");
			return;
		}
		// Each entry clears record mode, so record mode is on only when the Record button turned
		// it on.
		book.setRecordMode(false);

		if (settingMode == 0) {
			book.setAutoRead(true);
		} else if (settingMode == 1) {
			book.setAutoRead(false);
		} else {
			book.setAutoRead(false);
		}

		ASStoryToolBar toolbar = new ASStoryToolBar(true, book,
				true);
		// The toolbar reports its sub-menu show and hide events to this layer, which enables or
		// disables the launch buttons.
		toolbar.setHandler(this);
		toolbar.setPosition(510.0F, 69.0F);
		background01.addChild(toolbar, 10);
		
		ClickableSprite titleSp = new ClickableSprite("Story"+ File.separator + "fun_story_logo.png");
		titleSp.setPosition(CGPoint.ccp(512.0F, 723.0F));
		background01.addChild(titleSp);
		
		// The cover path is split into its directory and file name, the two arguments
		// ClickableSprite.sprite takes.
		File imgFile = book.getCoverFile();
		ClickableSprite covSp = ClickableSprite.sprite(imgFile.getParent(),
				imgFile.getName());
		covSp.setPosition(490.0F, 457.0F);
		covSp.setTag(STORY_PREVIEW_COVER);
		covSp.setIsTouchEnabled(true);
		background01.addChild(covSp);
		
		ClickableSprite Sleep = new ClickableSprite("total" + File.separator + "sleep.png");
		Sleep.setTag(STORY_PREVIEW_SLEEP);
		Sleep.setPosition(CGPoint.ccp(940F, 725F));
		Sleep.setIsTouchEnabled(true);
		background01.addChild(Sleep);
		
		ClickableSprite Auto = new ClickableSprite("Story" + File.separator + "auto.png");
		Auto.setPosition(275f, 186f);
		Auto.setTag(STORY_PREVIEW_AUTO);
		Auto.setIsTouchEnabled(true);
		background01.addChild(Auto);

		ClickableSprite Hand = new ClickableSprite("Story" + File.separator
				+ "hand.png");
		Hand.setPosition(515f, 186f);
		Hand.setTag(STORY_PREVIEW_MANUAL);
		Hand.setIsTouchEnabled(true);
		background01.addChild(Hand);
		
		ClickableSprite record = new ClickableSprite("Story" + File.separator
				+ "record.png");
		record.setPosition(745.0F, 186.0F);
		record.setTag(STORY_PREVIEW_RECORD);
		record.setIsTouchEnabled(true);
		background01.addChild(record);
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		
		Logger.log("ASBookCase.CURRENTPAGE:" + AppSession.getInstance().getInt("ASBookCase_CurrentPageIndex") );
		
		String accountID = AppSession.getInstance().loginData.account;
		String subAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");

		// Only when the session says the user came back from page view: inserts the account,
		// sub-account and book id into bookBabycoin, then sets read123, which StudyLayer reads,
		// and readFinishUid.
		if( AppSession.getInstance().getBoolean("isFromPageView") ) {
			ContentValues values = new ContentValues();
			values.put("accountID", accountID);
			values.put("subAccountID", subAccountID);
			values.put("bookID", mUDID);
			AppSession.getInstance().database.insert("bookBabycoin",null, values);
			AppSession.getInstance().putBoolean("read123", true);
			AppSession.getInstance().putString("readFinishUid", mUDID);
		}
	}

	@Override
	public void onExit() {
        super.onExit();
        // Cleared on exit so that reaching this screen another way does not insert a second row.
        AppSession.getInstance().putBoolean("isFromPageView", false);
	}

	@Override
	public void onFastPagingHidden() {
	}

	@Override
	public void onFastPagingShow() {
	}

	@Override
	public void onSubMenuHide() {
		// Turns touch back on for cover, auto, manual and record; back and sleep are never
		// disabled by these callbacks.
		ClickableSprite cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_COVER);
		cs.setIsTouchEnabled(true);
		cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_AUTO);

		cs.setIsTouchEnabled(true);
		cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_MANUAL);

		cs.setIsTouchEnabled(true);
		cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_RECORD);

		cs.setIsTouchEnabled(true);
	}

	@Override
	public void onSubMenuShow() {
		// Turns touch off for cover, auto, manual and record while a toolbar sub-menu is open, so
		// a tap meant for the menu does not start reading.
		ClickableSprite cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_COVER);
		cs.setIsTouchEnabled(false);
		cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_AUTO);

		cs.setIsTouchEnabled(false);
		cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_MANUAL);

		cs.setIsTouchEnabled(false);
		cs = (ClickableSprite) this.background01
				.getChildByTag(STORY_PREVIEW_RECORD);

		cs.setIsTouchEnabled(false);
	}

	@Override
	public void onToolBarHide() {
	}

	@Override
	public void onToolBarShow() {
	}
}
