/*
 * Runs the page view for a story book, with the same layout as the poem view: a story toolbar and
 * a hidden microphone button on the inherited background node (tag 1005001), plus a tutorial
 * sprite on the first page. On entry it shows the mic only in record mode and inserts an
 * AlreadyReadBook row when none exists. playBackgroundSound plays the page's saved recording or a
 * page sound whose locale comes from the voice-language setting and the book's maker type. The
 * record button and countBackwardsCb share mCount to run a 3-2-1 countdown before AudioManager
 * records the current page. In auto-play the layer is the sound completion listener, and
 * onCompletion advances the page.
 */
package tw.com.gardatro.layer.pageview;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;

import b8.AudioManager;
import b8.ImageLoader;
import b8.Logger;

import j7.AppSession;
import j7.LanguageSettings;

import java.io.File;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import q7.DownloadManager;

import r7.ContentUsageRecord;

import n7.FlowRequest;

import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.layer.ToolBar.ASStoryToolBar;
import tw.com.gardatro.layer.ToolBar.ASStoryToolBarHandler;
import tw.com.gardatro.layer.ToolBar.menu.ASMenu;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;
import v7.Page;
import v7.StoryBook;

import w7.PageSound;

/**
 * 故事王
 * 
 */
public class StoryPageViewLayer extends PageViewLayer implements ASStoryToolBarHandler, MediaPlayer.OnCompletionListener {
	private StoryBook mBook;
	ASStoryToolBar toolbar;
	private ClickableSprite mRecode = null;
	String defaultSoundLocate = "";


	/**
	 * -1 means no countdown is running; values 3 down to 0 count the remaining steps. The
	 * record-button branch of onClick reads it, and countBackwardsCb decrements it.
	 */
	int mCount = -1;
	/**
	 * Called once a second. From mCount = 3 it shows Story/3.png, Story/2.png and Story/1.png,
	 * each replacing the last. On the tick where mCount is 0 it unschedules itself, hides the
	 * digit, logs the page and starts recording it; the decrement then leaves mCount at -1.
	 */
	UpdateCallback countBackwardsCb = new UpdateCallback() {

		public void update(float d) {
			if (mCount == 0) {
				StoryPageViewLayer.this.unschedule(this);
				if (mCounter != null) {
					mCounter.setVisible(false);
				}
				Book book = AppSession.getInstance().getBook();
				Page page = book.getPage(book.getCurrentPageIndex());
				Logger.debug("StoryPageViewLayer=" + page);
				AudioManager.getInstance().startRecording(page);
			} else {
				if (mCounter != null) {
					mCounter.removeFromParentAndCleanup(true);
				}
				mCounter = new CCSprite("Story/" + mCount + ".png");
				mCounter.setPosition(CGPoint.ccp(512, 384));
				// Putting the digit one z-level above the current topmost child keeps it visible
				// over the toolbar at z 9999998.
				CCNode n = StoryPageViewLayer.this.bg_node.getTopInZOrder();
				StoryPageViewLayer.this.bg_node.addChild(mCounter, n.getZOrder() + 1);
			}
			mCount--;
		}
	};
	private CCSprite mCounter;





	public static CCScene scene() {
		CCScene scene = CCScene.node();

		CCNode node = new StoryPageViewLayer();
		node.setTag(9527);
		// add layer as a child to scene
		scene.addChild(node);
		// return the scene
		return scene;
	}

	public StoryPageViewLayer() {
		super();
		AppSession.getInstance().putString("Current_layer", "StoryPageViewLayer");
		// getBook returns null when the session's book cannot be cast to StoryBook.
		mBook = getBook();
		if (mBook == null) {
			Logger.error("get book null,why?");
			// When the book is null the constructor returns early, before the toolbar, mic button
			// and back-button timer are set up.
			return;
		}
		if (mBook.needsCover()) {
			CGSize s = CCDirector.sharedDirector().winSize();
			// A black full-screen sprite at opacity 200 of 255 and z 105 dims the page.
			ClickableSprite csCover = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 255), AppSession.getInstance().getScreenSize());
			csCover.setOpacity(200);
			csCover.setPosition(s.width / 2, s.height / 2);
			addChild(csCover, 105);
		}
		
		// background node of the page view
		CCSprite bg_node = (CCSprite) this.getChildByTag(1005001);
		
		toolbar = new ASStoryToolBar(false, mBook, false);
		toolbar.setHandler(this);
		toolbar.setPosition(512, -10);
		bg_node.addChild(toolbar, 9999998);
		// The tutorial hint is added only when the book opens on page index 0.
		if (mBook.getCurrentPageIndex() == 0) {
			toolbar.addTutorialSprite("storyPageViewLayer", 2, "tutorial/006.png", CGPoint.make(0, 100),
					CGPoint.make(0, 0));
		}
		
		mRecode = new ClickableSprite("total/icon_mic.png");
		mRecode.setPosition(CGPoint.ccp(960, 723));
		// Tag 4 matches the record-button case in onClick.
		mRecode.setTag(4);
		mRecode.setIsTouchEnabled(true);
		mRecode.setVisible(false);
		bg_node.addChild(mRecode, 10);
		
		schedule(backInvisiableCb,10.0f);
	}

	/**
	 * Any exception from fetching or casting the session book, including a book of another type,
	 * is printed and turned into a null return.
	 */
	private StoryBook getBook() {
		StoryBook book = null;
		try {
			book = (StoryBook) AppSession.getInstance().getBook();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return book;
	}

	/**
	 * Runs beforeExit, slides the previous scene back in over 0.5 s, queues a BookFlowStep for the
	 * current book, and sets isFromPageView.
	 */
	@Override
	protected boolean finishReading() {
		beforeExit();
		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f,
						AppSession.getInstance().getPreviousScene()));
		DownloadManager.enqueue(
				new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
		AppSession.getInstance().putBoolean("isFromPageView", true);
		return true;
	}

	@Override
	protected void goPreviousLayer() {
		super.goPreviousLayer();
		AppSession.getInstance().getBook();
		AppSession.getInstance().putBoolean("isFromPageView", true);
		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f,
						AppSession.getInstance().getPreviousScene()));
	}

	@Override
	public void onToolBarShow() {

	}

	@Override
	public void onToolBarHide() {
		// Clearing the blocker here releases fast paging if the toolbar closes while fast paging
		// is open.
		bFastPagingBlocker = false;
	}

	@Override
	public void onFastPagingShow() {
		bFastPagingBlocker = true;
	}

	@Override
	public void onFastPagingHidden() {
		bFastPagingBlocker = false;
	}



	@Override
	public void onContentUsageLog() {
		// Logs usage with the sub-account id, the start time stored in the session under
		// ContentUsageLogStartTime, the end time from getEndTime and the current book id.
		DownloadManager.recordUsage(new ContentUsageRecord(AppSession.getInstance()
				.getString("_sub_user_logon_id_"), AppSession.getInstance()
						.getString("ContentUsageLogStartTime"),
						getEndTime(), AppSession.getInstance().currentBookId));
	}

	@Override
	public void onEnterTransitionDidFinish()
	{
		super.onEnterTransitionDidFinish();
		Logger.debug("onEnterTransitionDidFinish=" + mBook.isAutoPlay());
		// On the first page without auto-play, the toolbar's show state is toggled.
		if (book.getCurrentPageIndex() == 0) {
			if (!mBook.isAutoPlay()) {
				toolbar.switchToolbarShowHide();
			}
		}

		if(mBook.isRecordMode()){
			mRecode.setVisible(true);
		}else{
			mRecode.setVisible(false);
		}
		// An IllegalStateException from the query or insert is printed and the entry continues. In
		// that case the close call after the insert is skipped.
		try {
			final String accountID     = AppSession.getInstance().loginData.account;
			final String subAccountID  = AppSession.getInstance().getString("_sub_user_logon_id_");
			final String bookID        = mBook.getBookId();
			final SQLiteDatabase db = AppSession.getInstance().database;
			final Cursor c = db.query("AlreadyReadBook",
					new String[] { "accountID", "subAccountID", "bookID" },
					"accountID=? and subAccountID=? and bookID=?", new String[] {
							accountID, subAccountID, bookID }, null, null, null);

			// A row is inserted only when no row matches this account, sub-account and book, so
			// reopening a book adds no duplicate.
			if (!c.moveToFirst()) {
				final ContentValues cv = new ContentValues();
				cv.put("accountID", accountID);
				cv.put("subAccountID", subAccountID);
				cv.put("bookID", bookID);

				db.insert("AlreadyReadBook", null, cv);
			}
			c.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}


	}
	@Override
	public void onCallout_StoryKing() {
		// Puts this book's id and this layer's name back into the session.
		AppSession.getInstance().currentBookId = mBook.getBookId();
		AppSession.getInstance().putString("Current_layer", "StoryPageViewLayer");
	}

	

	


	@Override
	public void onClick(CCSprite msprite, int _mode) {
		if (!this.mCanClick)
			return;// animation is rendered, ignore all user interaction
		switch( _mode )
		{


		// record button
		case 4:
			// The branch has three outcomes: idle starts the countdown, recording (mCount < 0
			// while AudioManager reports recording) stops it, and mCount >= 0 cancels a running
			// countdown. Both stopping and cancelling put the mic image back.
			if (mCount < 0) {
				if (AudioManager.getInstance().isRecording()) {
					AudioManager.getInstance().stopRecording();
					this.unschedule(countBackwardsCb);
					if (mCounter != null) {
						mCounter.setVisible(false);
					}
					mCount = -1;

					CCTexture2D texture = new CCTexture2D();
					texture.initWithImage(ImageLoader.loadBitmap("total/icon_mic.png"));
					mRecode.setTexture(texture);
					return;

				} else {

					CCTexture2D texture = new CCTexture2D();
					texture.initWithImage(ImageLoader.loadBitmap("total/icon_stop.png"));
					mRecode.setTexture(texture);
					// Three steps on a 1.0 s interval, so recording begins on the fourth tick.
					mCount = 3;
					this.schedule(countBackwardsCb, 1.0f);
					return;
				}

			} else {

				this.unschedule(countBackwardsCb);
				if (mCounter != null) {
					mCounter.setVisible(false);
				}
				mCount = -1;
				CCTexture2D texture = new CCTexture2D();
				texture.initWithImage(ImageLoader.loadBitmap("total/icon_mic.png"));
				mRecode.setTexture(texture);
				return;
			}

		default:
			super.onClick(msprite, _mode);
			break;
		}
	}

	@Override
	protected void playBackgroundSound(Page page, int bookMode) {
		// Stopping playback and recording first keeps audio from the page before from overlapping
		// with this page.
		SoundEngine.sharedEngine().stopSound();
		AudioManager.getInstance().stopRecording();
		Logger.debug("mBookmBook=" + mBook.getMakerType());
		// recorded book: play the recording of the current page
		if (mBook.getMakerType() == 1008120) {
			// Maker type 1008120 plays the per-page recording file for the current index.
			File f = mBook.getRecordFile(mBook.getCurrentPageIndex());

			if (f.exists()) {
				Uri uri = Uri.parse("file://" + f.getAbsolutePath());
				Activity activity = CCDirector.sharedDirector().getActivity();
				SoundEngine.sharedEngine().playSound(activity, uri, false,
						mBook.isAutoPlay() ? this : null);
			} else if (mBook.isAutoPlay()) {
				// With no recording file and auto-play on, pagingMeCb is scheduled after 10 s.
				this.schedule(pagingMeCb, 10.0f);
			}
		}else if(!mBook.isRecordMode()){
			// Voice language 0 picks zhTW and 1 picks enUS. Any other value keeps the locale used
			// last, which is an empty string before the first assignment. Maker types 1008117 to
			// 1008119 then override this choice.
			int type = LanguageSettings.getInstance().getVoiceLanguage();
			if (type == 0) {
				defaultSoundLocate = "zhTW";
			} else if (type == 1) {
				defaultSoundLocate = "enUS";
			}
			// these maker types fix the sound language
			if(mBook.getMakerType()==1008117){
				defaultSoundLocate = "zhTW";
			}else if(mBook.getMakerType()==1008118){
				defaultSoundLocate = "zhCN";
			}else if(mBook.getMakerType()==1008119){
				defaultSoundLocate = "enUS";
			}
			PageSound snd = (PageSound) page.getSound(defaultSoundLocate);
			if (snd != null) {
				// Passing this only in auto-play means onCompletion, and so nextPage, runs only
				// when auto-play is on.
				snd.setOnCompletionListener(mBook.isAutoPlay() ? this : null);
				snd.play(this);
			}
		}
	}



	@Override
	public void onCompletion(MediaPlayer mp) {
		nextPage();
	}

	@Override
	public void onExit() {
		super.onExit();
		// Cancelling the countdown keeps it from starting a recording after the layer is gone.
		this.unschedule(countBackwardsCb);
		// Removes the completion listener so a sound that finishes after exit does not turn the
		// page.
		PageSound snd = (PageSound) page.getSound(defaultSoundLocate);
		if (snd != null) {	
		snd.setOnCompletionListener(null);
		}
	}

	@Override
	public void onASMenuToolbarClicked(ASMenu pASMenu, int iMenuItemId) {
		menuClickLoadPage();
	}

	@Override
	public void onSubMenuShow() {
	}

	@Override
	public void onSubMenuHide() {
	}

	@Override
	public void onBackButtonVisible() {
		mGoBack.setVisible(true);
		// Unschedule then schedule restarts the 10-second interval from now.
		this.unschedule(backInvisiableCb);
		this.schedule(backInvisiableCb,10.0f);
	}
}
