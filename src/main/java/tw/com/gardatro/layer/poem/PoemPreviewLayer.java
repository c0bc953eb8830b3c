/*
 * Builds the preview screen for the session's current book: a background, then a transparent
 * 1024x768 container holding the back button, cover, sleep, auto, manual and record buttons and a
 * poem toolbar. Each reading button stamps a start time into the session, sets the book to page 0,
 * sets a reading mode on the book and replaces the scene with the poem page view. While a toolbar
 * submenu is open, the four tagged reading sprites stop taking touches. When the screen is entered
 * with the session flag isFromPageView set, it inserts a bookBabycoin row and raises read123 for
 * the list scene; onExit clears isFromPageView.
 */
package tw.com.gardatro.layer.poem;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.MotionEvent;

import j7.AppSession;

import java.io.File;
import java.util.Calendar;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.layer.ToolBar.ASPoemToolBar;
import tw.com.gardatro.layer.ToolBar.ASPoemToolBarHandler;
import tw.com.gardatro.layer.ToolBar.menu.ASMenu;
import tw.com.gardatro.layer.pageview.PoemPageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;
import v7.Book2;

import b8.Logger;

/**
 * 詩詠本的preview scene
 */

public class PoemPreviewLayer extends ASRunScenesListener implements
		ASPoemToolBarHandler, RunningObjectUIListener {

	private static final int BACK_SPRITE = 0; // 回到上一個scene
	/**
	 * Tags for the four reading sprites, which onSubMenuShow and onSubMenuHide find again through
	 * getChildByTag on background01.
	 */
	private static final int PREVIEW_COVER = 1005107; // 進入流沙閱讀
	private static final int PREVIEW_AUTO = 1005100; // 自動朗讀
	private static final int PREVIEW_MANUAL = 1005101; // 手動朗讀
	private static final int PREVIEW_RECORD = 1005102; // 手動朗讀加錄音
	/**
	 * Parent of every button and of the toolbar, so the tag lookups in the submenu callbacks
	 * search this node.
	 */
	ClickableSprite background01;
	ASPoemToolBar toolbar;

	/**
	 * This initializer runs before the constructor body, so the session's current book id must
	 * already be set when the scene is created; book may be null if the lookup finds nothing.
	 */
	Book2 book = Book2.findById(AppSession.getInstance().currentBookId);
	
	public PoemPreviewLayer() {
		super();
		
		Logger.debug("PoemPreviewLayerBook=" + book);
		// Publishes this book to the session; onEnterTransitionDidFinish later reads a book back
		// through getBook().
		AppSession.getInstance().setCurrentBook(book);
		
		ClickableSprite background = ClickableSprite.sprite("poem/poem_bg.png");
		background.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector()
				.winSize().height / 2);
		addChild(background);

		// Fully transparent (alpha 0) container centred on screen; children below use its 1024x768
		// coordinates, so the cloud at 512,723 sits at the top centre.
		background01 = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
		background01.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector()
			.winSize().height / 2);
		addChild(background01);

		//雲彩
		CCSprite cloud = ClickableSprite.sprite("poem/cloudname-poem.png");
		cloud.setPosition(CGPoint.ccp(512, 723));
		cloud.setTag(3);
		background01.addChild(cloud);
		
		//回到本詩詠本列表
		ClickableSprite backButton = ClickableSprite.sprite("total/back.png");
		backButton.setPosition(CGPoint.ccp(48, 723));
		backButton.setTag(BACK_SPRITE);
		backButton.setIsTouchEnabled(true);
		backButton.setClickListener(new PreviewBackListener());
		background01.addChild(backButton);

		// BOOK封面
		if (book == null)
		{
			// With no book, only the background, cloud and back button exist, because the cover,
			// reading buttons and toolbar are never created.
			Logger.error( "get book[id]:" +AppSession.getInstance().currentBookId +" error!!");
			return;
		}
		File fileCover = book.getCoverFile();
		// The cover sprite is loaded from the cover file's directory plus its file name.
		ClickableSprite cover = ClickableSprite.sprite(fileCover.getParent(),
				fileCover.getName());
		cover.setPosition(490, 425);
		cover.setTag(PREVIEW_COVER);
		cover.setIsTouchEnabled(true);
		cover.setClickListener(new ClickableSprite.ClickListener() {
			public void onCancel() {
			}

			// Navigation happens on touch; onClick only returns true. The cover swaps scenes with
			// no transition, while the other buttons slide in from the right over 0.5 seconds.
			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				// The start time is stamped as reading begins, before the scene is replaced.
				setStartTime();
				// Each button restarts the book at page 0, wherever it was left before.
				book.setCurrentPage(0);
				CCDirector.sharedDirector().replaceScene(PoemPageViewLayer.scene());
				return true;
			}

			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
		});
		background01.addChild(cover);

		// 直接進入書本睡覺按鈕
		ClickableSprite sleepButton = new ClickableSprite("total/sleep.png");
		sleepButton.setPosition(CGPoint.ccp(940, 725));
		sleepButton.setIsTouchEnabled(true);
		sleepButton.setClickListener(new ClickableSprite.ClickListener() {
			public void onCancel() {
			}

			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				setStartTime();
				book.setCurrentPage(0);
				// Sleep mode reads automatically too, so autoRead is set before startSleepMode.
				book.setAutoRead(true);
				book.startSleepMode();
				CCDirector.sharedDirector()
						.replaceScene(
								CCSlideInRTransition.transition(0.5F,
										PoemPageViewLayer.scene()));
				return true;
			}

			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
		});
		background01.addChild(sleepButton);

		// 自動朗讀按鈕
		ClickableSprite autoButton = new ClickableSprite("Story/auto.png");
		autoButton.setPosition(275, 186);
		autoButton.setIsTouchEnabled(true);
		autoButton.setTag(PREVIEW_AUTO);
		autoButton.setClickListener(new ClickableSprite.ClickListener() {
			public void onCancel() {
			}

			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				setStartTime();
				book.setCurrentPage(0);
				book.setAutoRead(true);
				CCDirector.sharedDirector()
						.replaceScene(
								CCSlideInRTransition.transition(0.5F,
										PoemPageViewLayer.scene()));

				return true;
			}

			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
		});
		background01.addChild(autoButton);

		// 手動朗讀按鈕
		ClickableSprite handButton = new ClickableSprite("Story/hand.png");
		handButton.setPosition(515, 186);
		handButton.setIsTouchEnabled(true);
		handButton.setTag(PREVIEW_MANUAL);
		handButton.setClickListener(new ClickableSprite.ClickListener() {
			public void onCancel() {
			}

			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				setStartTime();
				book.setCurrentPage(0);
				// Manual reading sets autoRead to false explicitly, so an earlier auto choice on
				// the same book does not carry over.
				book.setAutoRead(false);
				CCDirector.sharedDirector()
						.replaceScene(
								CCSlideInRTransition.transition(0.5F,
										PoemPageViewLayer.scene()));
				return true;
			}

			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
		});
		background01.addChild(handButton);

		// 手動朗讀加錄音
		ClickableSprite recordButton = new ClickableSprite("Story/record.png");
		recordButton.setPosition(745, 186);
		recordButton.setIsTouchEnabled(true);
		recordButton.setTag(PREVIEW_RECORD);
		recordButton.setClickListener(new ClickableSprite.ClickListener() {
			public void onCancel() {
			}

			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				setStartTime();
				book.setCurrentPage(0);
				// Record mode sets only the record flag and leaves autoRead as it was.
				book.setRecordMode(true);
				CCDirector.sharedDirector()
						.replaceScene(
								CCSlideInRTransition.transition(0.5F,
										PoemPageViewLayer.scene()));

				return true;
			}

			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
		});
		background01.addChild(recordButton);

		// 加上toolbar
		toolbar = new ASPoemToolBar(true, book, true);
		toolbar.setHandler(this);
		toolbar.setPosition(512, 69);
		// Z order 10 draws the toolbar above the buttons, which are added at the default order.
		background01.addChild(toolbar, 10);
	}

	/**
	 * Pads a single digit to two characters, e.g. 7 becomes "07" while 12 stays "12"; the char '0'
	 * plus a String concatenates as text.
	 */
	private String format(int i) {
		String s = i + "";
		return s.length() == 1 ? '0' + s : s;
	}

	public static CCScene scene() {
		CCScene scene = CCScene.node();

		CCNode layer = new PoemPreviewLayer();
		layer.setTag(9527);
		// add layer as a child to scene
		scene.addChild(layer);

		// return the scene
		return scene;
	}

	/**
	 * Stores the current time as year, then month, day, hour, minute and second, each as two
	 * digits, e.g. month index 2 becomes "03" and hour 9 becomes "09", giving 14 digits for a
	 * four-digit year.
	 */
	private void setStartTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the month + 1 below.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		String startTime = year + format(month + 1) + format(day)
				+ format(hour) + format(minute) + format(second);
		AppSession.getInstance().putString("ContentUsageLogStartTime",
				startTime);
	}

	/**
	 * The toolbar and UI callbacks below that have no effect on this screen are left empty.
	 */
	@Override
	public void handleEvent(Object eventType, Object... eventParam) {
	}

	@Override
	public void onCatalogHidden() {
	}

	@Override
	public void onCatalogShow() {
	}

	@Override
	public void onFastPagingHidden() {
	}

	@Override
	public void onFastPagingShow() {
	}

	/**
	 * Re-enables exactly the four tagged reading sprites; the back and sleep buttons are never
	 * disabled.
	 */
	@Override
	public void onSubMenuHide() {
		((ClickableSprite) background01.getChildByTag(PREVIEW_COVER)).setIsTouchEnabled(true);
		((ClickableSprite) background01.getChildByTag(PREVIEW_AUTO)).setIsTouchEnabled(true);
		((ClickableSprite) background01.getChildByTag(PREVIEW_MANUAL)).setIsTouchEnabled(true);
		((ClickableSprite) background01.getChildByTag(PREVIEW_RECORD)).setIsTouchEnabled(true);
	}

	/**
	 * Disables the reading sprites so touches aimed at the open submenu do not start reading
	 * underneath it.
	 */
	@Override
	public void onSubMenuShow() {
		((ClickableSprite) background01.getChildByTag(PREVIEW_COVER)).setIsTouchEnabled(false);
		((ClickableSprite) background01.getChildByTag(PREVIEW_AUTO)).setIsTouchEnabled(false);
		((ClickableSprite) background01.getChildByTag(PREVIEW_MANUAL)).setIsTouchEnabled(false);
		((ClickableSprite) background01.getChildByTag(PREVIEW_RECORD)).setIsTouchEnabled(false);
	}

	@Override
	public void onToolBarHide() {
	}

	@Override
	public void onToolBarShow() {
	}

	@Override
	public void onASMenuToolbarClicked(ASMenu basMenu, int nType) {
	}

	@Override
	public void beforeExit() {
	}

	@Override
	public void onContentUsageLog() {
	}

	@Override
	public void onBackButtonVisible() {
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// The parent account plus the sub-user login id identify who read the book.
		String parentAccount = AppSession.getInstance().loginData.account;
		String loginID = AppSession.getInstance().getString("_sub_user_logon_id_");
		Book book = AppSession.getInstance().getBook();

		// With no session book, nothing is looked up or recorded.
		if (book == null)
			return;

		Cursor c = AppSession.getInstance().database.query(
				"bookBabycoin", new String[] { "accountID", "subAccountID",
						"bookID" }, "accountID=? and subAccountID=? and bookID=?",
				new String[] { parentAccount, loginID, book.getBookId() }, null,
				null, null);

		c.moveToFirst();
		c.close();

		// onExit clears this flag, so a later entry records nothing unless the flag is set again
		// first.
		if (AppSession.getInstance().getBoolean("isFromPageView")) {
			ContentValues values = new ContentValues();
			values.put("accountID", parentAccount);
			values.put("subAccountID", loginID);
			values.put("bookID", book.getBookId());
			AppSession.getInstance().database.insert("bookBabycoin", null, values);
			// read123 is read by the poem list scene on its next entry to show a guide and hide
			// the search bar; readFinishUid keeps the id of the finished book.
			AppSession.getInstance().putBoolean("read123", Boolean.TRUE);
			AppSession.getInstance().putString("readFinishUid", book.getBookId());
		}
	}

	@Override
	public void onExit() {
		super.onExit();
		// Resets the page-view return flag on every exit from this screen.
		AppSession.getInstance().putBoolean("isFromPageView", Boolean.FALSE);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Records this layer's name under "Current_layer" in the session.
		AppSession.getInstance().putString("Current_layer", "PoemPreviewLayer");
	}

}
