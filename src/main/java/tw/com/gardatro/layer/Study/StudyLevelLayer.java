/*
 * Shows the study items of the current book as a horizontal row of sprites, one centred at a time
 * and 500 px apart, with the last item always drawn as the shark sprite. loadData builds the row
 * from the AttachmentList for AppSession.currentBookId. It runs at once when that list is stored
 * locally, or later when an AlertEvent reaches handleEvent with no download pending. onSwipe
 * slides the row, and a tap goes through boatCommand to clickBoat, which opens a stored book or
 * test, or fetches media content through AttachmentFetchTask. Per-item visit counts in the
 * StudyBoat table decide which sprites are greyed and set the isClickFinalBoatCar flag. Touch
 * dispatch is switched off in onEnter and back on when the progress dialog is dismissed.
 */
package tw.com.gardatro.layer.Study;

import b8.NetworkUtil;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.MotionEvent;

import b8.AudioManager;
import b8.ImageLoader;
import b8.Logger;

import j7.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import event.AlertEvent;

import request.AttachmentCheckRequest;
import n7.FlowRequest;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import q7.DownloadManager;
import q7.DownloadRequest;
import r7.DownloadTask;

import t7.AttachmentList;
import t7.AttachmentItem;
import t7.AttachmentParser;

import v7.Book;

import tw.com.gardatro.flow.step.AsyncFlowStep;
import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.OnSpriteSwipeListener;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.layer.pageview.StudyPageViewLayer;
import tw.com.gardatro.utilities.Util;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class StudyLevelLayer extends ASRunScenesListener implements OnSpriteSwipeListener, RunningObjectUIListener{
	/**
	 * Sprite tags. The boat and title of item i use BOAT_SPRITE1 + 10*i and TITLE_SPRITE1 + 10*i,
	 * so item 2 uses 49021 and 49022. The shark tags follow the same step at i = 5.
	 */
	private static final int BACK_SPRITE = 10000;
	private static final int FACEBOOK_SPRITE = 10001;
	private static final int BOAT_SPRITE1 = 49001;
	private static final int BOAT_SPRITE2 = 49011;
	private static final int BOAT_SPRITE3 = 49021;
	private static final int BOAT_SPRITE4 = 49031;
	private static final int BOAT_SPRITE5 = 49041;
	private static final int SHARK_SPRITE = 49051;
	private static final int TITLE_SPRITE1 = 49002;
	private static final int TITLE_SPRITE2 = 49012;
	private static final int TITLE_SPRITE3 = 49022;
	private static final int TITLE_SPRITE4 = 49032;
	private static final int TITLE_SPRITE5 = 49042;
	private static final int TITLE_SHARK_SPRITE = 49052;
	
	/**
	 * Clear full-screen sprite tagged 100 that receives swipes and parents every boat, title bar
	 * and button, so onSwipe and loadData find them through getChildByTag.
	 */
	ClickableSprite bgSprite;
	
	/**
	 * Boat sprites added by the last loadData, kept so the next loadData can remove them before
	 * building a new row.
	 */
	public List<ClickableSprite> boat_ASSprite  = new ArrayList<ClickableSprite>();
	/**
	 * Item index of the last tapped boat. AttachmentFetchTask reads it when its result arrives, so
	 * a later tap changes what afterExecute sees.
	 */
	private int index;
	
	/**
	 * Title bars from the last loadData: items 1 to 5 and the last item. They are kept only so
	 * loadData can remove them.
	 */
	ClickableSprite titleback01 ,titleback02 ,titleback03, titleback04, titleback05,titleback06;
	
	/**
	 * Index of the centred item. onSwipe keeps it in 0..count-1, and loadData resets it from
	 * firstAttachmentContentIndex.
	 */
	private int study_count = 0;
	/**
	 * Null until loadData runs; onSwipe returns early while it is null.
	 */
	private AttachmentList mCurrentAttachment = null;
	/**
	 * Set on the first onEnter so the setup there runs once per instance; nothing clears it.
	 */
	private boolean loaded = false;
	/**
	 * Book id copied from AppSession.currentBookId in onEnter, used as the book key for database
	 * rows and file lookups.
	 */
	private String mUDID = null;
	
	/**
	 * True from a book or test download started in boatCommand until the next AlertEvent or a
	 * cancel; it picks the branch handleEvent takes.
	 */
	boolean mIsDownloading = false;
	// The boat whose book is being fetched; a tap on another boat meanwhile changes index.
	private int mDownloadingIndex;
	DownloadRequest mGetAttachmentFileRequest = null;
	/**
	 * Cancels queued downloads only while one is pending. Clearing the flag means a later
	 * AlertEvent reloads the row instead of opening the item that was being fetched.
	 */
	private void cancelDownload()
	{
		if(mIsDownloading)
		{
			mIsDownloading = false;
			DownloadManager.cancelAll();
			DownloadManager.cancel(mGetAttachmentFileRequest);
		}
	}
	/**
	 * Builds the static parts: background, swipe surface, title, back button and share button. The
	 * item row is added later by loadData.
	 */
	public StudyLevelLayer(){
		CCSprite bgImg = new ClickableSprite("study/study2_bg1.jpg");
		bgImg.setPosition(CCDirector.sharedDirector().winSize().width/2, CCDirector.sharedDirector().winSize().height/2);
		addChild(bgImg);	
		
		// A 1024x768 clear sprite centred on the window, so swipes anywhere on a 1024x768 screen
		// reach it.
		bgSprite = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0),
				 CGSize.make(1024, 768) );
		bgSprite.setPosition(CCDirector.sharedDirector().winSize().width/2, CCDirector.sharedDirector().winSize().height/2);

		// onSwipe acts only when the sender tag is 100.
		bgSprite.setTag(100);
		bgSprite.setCanSwipe(true);
		bgSprite.setCanLight(false);
		bgSprite.setIsTouchEnabled(true);
		addChild(bgSprite);
		
		CCSprite titleWord = new ClickableSprite("study/cloudname-study.png");
		titleWord.setPosition(CGPoint.ccp(512, 723));
		bgSprite.addChild(titleWord);
		
		ClickableSprite backBtn = new ClickableSprite("total/back.png");
		backBtn.setPosition(CGPoint.ccp(48, 723));
		backBtn.setTag(BACK_SPRITE);
		backBtn.setIsTouchEnabled(true);
		backBtn.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public boolean onClick(ClickableSprite clickedSprite) {
				return true;
			}

			@Override
			public boolean onTouch(ClickableSprite clickedSprite,
					MotionEvent event) {
				// Resets the saved position and content type so the next visit starts at item 0,
				// clears history, then slides back to the scene AppSession holds as previous.
				cancelDownload();
				AppSession.getInstance().putInt("firstAttachmentContentIndex",0);
				AppSession.getInstance().putInt("AttachmentContentType",-1);
				AppSession.getInstance().putBoolean("isClickFinalBoatCar", false);
				AppSession.getInstance().resetHistory();
				
				CCDirector.sharedDirector().replaceScene(
						CCSlideInLTransition.transition(0.5f,
								AppSession.getInstance().getPreviousScene()));
				return true;
			}
		});
		bgSprite.addChild(backBtn);
		
		ClickableSprite facebookSprite = new ClickableSprite("total/icon_facebook.png");
		facebookSprite.setPosition(CGPoint.ccp(977, 723));
		facebookSprite.setTag(FACEBOOK_SPRITE);
		facebookSprite.setIsTouchEnabled(true);
		facebookSprite.setClickListener(new ClickableSprite.ClickListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public boolean onClick(ClickableSprite clickedSprite) {
				return true;
			}
			
			@Override
			public boolean onTouch(ClickableSprite clickedSprite,
					MotionEvent event) {
				// Shares a bundle built from the current book id.
				AppSession.getInstance().share(AppSession.buildShareBundle(mUDID));
		        return true;
			}
		});
		bgSprite.addChild(facebookSprite);
		

	}
	/**
	 * One-shot callback. It unschedules itself on its first tick, so it runs once, 0.5 s after
	 * being scheduled, and turns touches back on after onEnter turned them off.
	 */
	UpdateCallback dismissProgressDialogCb = new UpdateCallback() {
		
		@Override
		public void update(float d) {	
			 unschedule(this);
			 CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
			 AppSession.getInstance().getLogin().hideProgress();
		}
	};
	/**
	 * Creates a scene holding a new StudyLevelLayer.
	 */
	public static CCScene scene() {
		CCScene s = CCScene.node();
		CCNode child = new StudyLevelLayer();
		child.setTag(9527);
		s.addChild(child);
		return s;
	}

	@Override
	public void handleEvent(Object arg0, Object... arg1) {
		// With a book or test download pending, an AlertEvent reopens that item: BOAT_SPRITE1 +
		// 10*mDownloadingIndex maps back to mDownloadingIndex in clickBoat, and for index 5 the
		// tag equals SHARK_SPRITE, which maps to the last item. Any other AlertEvent rebuilds the
		// row and hides the progress dialog.
		if (arg0 instanceof AlertEvent && mIsDownloading) {
			mIsDownloading = false;
			clickBoat(BOAT_SPRITE1 + mDownloadingIndex * 10);
		} else if (arg0 instanceof AlertEvent) {
			loadData();
			AppSession.getInstance().getLogin().hideProgress();
		}
	}
	@Override
	public void onEnter() {
		super.onEnter();
		// The loaded guard limits the sound stop, the touch lock and the listener registration to
		// the first entry of this instance.
		if (this.loaded) {
			return;
    	}
		this.loaded = true;

		SoundEngine.sharedEngine().stopSound();
		SoundEngine.sharedEngine().realesAllSounds();
		AudioManager.getInstance().stopAll();

    	// Touches stay off until dismissProgressDialogCb or the isFromPageView branch turns them
    	// back on.
    	CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);

    	mUDID = AppSession.getInstance().currentBookId;
    	// Registers for the events that reach handleEvent; onExit removes the registration.
    	AppSession.getInstance().addListener(this);
	}
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		Logger.info("onEnterTransitionDidFinish....");
		 
		 String   userID = AppSession.getInstance().loginData.account;
		 String   subAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");
		 
		 Cursor c_InputValuesArr = AppSession.getInstance().database.query("bookBabycoin",
	    			new String[]{"accountID","subAccountID","bookID"},
	    			"accountID=? and subAccountID=? and bookID=?",
	    			new String[]{userID,subAccountID, mUDID}, null, null, null);
    	
		 
    	c_InputValuesArr.moveToFirst();
    	c_InputValuesArr.close();
		
		// isFromPageView marks a return from the page view, and onExit clears it again. In that
		// case a bookBabycoin row is inserted for this account, sub-account and book, touches come
		// back at once, and read123 and readFinishUid are stored. Otherwise touches come back 0.5
		// s later through dismissProgressDialogCb.
		boolean isFromPageView = AppSession.getInstance().getBoolean("isFromPageView");
		if(isFromPageView){
    		 ContentValues cv = new ContentValues();
    		 cv.put("accountID", userID);
    		 cv.put("subAccountID", subAccountID);
    		 cv.put("bookID", mUDID);
    		 AppSession.getInstance().database.insert("bookBabycoin", null, cv);
    		 

    		 CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
    		 AppSession.getInstance().getLogin().hideProgress();
    		 
    		 AppSession.getInstance().putBoolean("read123",true);
    		 AppSession.getInstance().putString("readFinishUid",mUDID);
		}    	
		else {
    		 this.schedule(dismissProgressDialogCb, 0.5f);
		}
    	
    		
		// The dialog shown here is hidden at once if the attachment list is stored locally.
		// Otherwise handleEvent or the scheduled callback hides it.
		AppSession.getInstance().getLogin().showProgress();
		
		 if (AttachmentList.exists(AppSession.getInstance().currentBookId)) {
	    	loadData();
	    	AppSession.getInstance().getLogin().hideProgress();
	    } else {
	    	// Queued downloads are dropped before the list check is queued with this layer.
	    	DownloadManager.cancelAll();
	    	DownloadManager.enqueue(new AttachmentCheckRequest(this,
	    			AppSession.getInstance().currentBookId));
	    	
	    }

	}
	@Override
	public void onExit() {
		super.onExit();
		// Clears isFromPageView so only the entry right after the page view takes that branch in
		// onEnterTransitionDidFinish.
		AppSession.getInstance().putBoolean("isFromPageView",false);
    	
    	AppSession.getInstance().removeListener(this);

	}
	/**
	 * Direction 2 moves to the next item and direction 3 to the previous one, kept within
	 * 0..count-1, and a swipe is ignored while any sprite still moves. Example: count 4,
	 * study_count 0, direction 2 gives shift -1, so every sprite moves 500 px left, study_count
	 * becomes 1 and only title 2 stays visible.
	 */
	@Override
	public void onSwipe(CCSprite sender, int senderTag, int direction) {
		if (mCurrentAttachment == null) {
			return;
		}

		final int count = mCurrentAttachment.getItems().size();
		if (count == 0) {
			return;
		}

		if (senderTag == 100) {
			int shift = 0;

			if (direction == 2 && study_count < count - 1) {
				shift = -1;
			} else if (direction == 3 && study_count > 0) {
				shift = 1;
			}

			if (shift == 0) {
				return;
			}
			
			// check action running
			for (int i = 0; i < count; i++) {
				// Items before the last use the tag arithmetic and the last uses the shark tags.
				// Any running action aborts the swipe, so moves never overlap and positions stay
				// on the 500 px grid.
				if (i < count - 1) {
					if (CCActionManager.sharedManager()
							.numberOfRunningActions(
									bgSprite.getChildByTag(BOAT_SPRITE1 + i * 10)) > 0) {
						return;
					} else if (CCActionManager.sharedManager()
							.numberOfRunningActions(
									bgSprite.getChildByTag(TITLE_SPRITE1 + i * 10)) > 0) {
						return;
					}
				} else if (i == count - 1) {
					if (CCActionManager.sharedManager()
							.numberOfRunningActions(
									bgSprite.getChildByTag(SHARK_SPRITE)) > 0) {
						return;
					} else if (CCActionManager.sharedManager()
							.numberOfRunningActions(
									bgSprite.getChildByTag(TITLE_SHARK_SPRITE)) > 0) {
						return;
					}
				}
			}

			// move
			study_count -= shift;
			// Every sprite moves by shift*500 over 0.5 s, the spacing loadData used, so the new
			// centred item lands at x 512.
			for (int i = 0; i < count; i++) {
				if (i < count - 1) {
					bgSprite.getChildByTag(BOAT_SPRITE1 + i * 10).runAction(
							CCMoveBy.action(0.5f, CGPoint.ccp(shift * 500, 0)));
					bgSprite.getChildByTag(TITLE_SPRITE1 + i * 10).runAction(
							CCMoveBy.action(0.5f, CGPoint.ccp(shift * 500, 0)));
				} else if (i == count - 1) {
					bgSprite.getChildByTag(SHARK_SPRITE).runAction(
							CCMoveBy.action(0.5f, CGPoint.ccp(shift * 500, 0)));
					bgSprite.getChildByTag(TITLE_SHARK_SPRITE).runAction(
							CCMoveBy.action(0.5f, CGPoint.ccp(shift * 500, 0)));
				}
			}
			
			// Only the centred item's title stays visible.
			for (int i = 0; i < count; i++) {
				if (i < count - 1) {
					bgSprite.getChildByTag(TITLE_SPRITE1 + i * 10)
							.setVisible(i == study_count);
				} else if (i == count - 1) {
					bgSprite.getChildByTag(TITLE_SHARK_SPRITE).setVisible(
							i == study_count);
				}
			}
		}

	}
	/**
	 * Shared by every boat; the tapped sprite's tag tells which item was chosen.
	 */
	private final ClickableSprite.ClickListener mBoatClickListener = new ClickableSprite.ClickListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public boolean onClick(ClickableSprite clickedSprite) {
			return true;
		}

		@Override
		public boolean onTouch(final ClickableSprite clickedSprite, MotionEvent event) {
			int senderTag = clickedSprite.getTag();
			boatCommand(senderTag);
			return true;
		}
	};
	/**
	 * Maps the tag to an item index: the shark is the last item, any other tag gives (tag -
	 * 49001)/10, so 49031 gives 3. If ImageLoader already has mUDID/fileName, a pending download
	 * is cancelled, so its AlertEvent cannot open another item, and the item opens. A book or test
	 * (type 0 or 3) not yet stored is queued and later opened by handleEvent. Other types go
	 * straight to clickBoat.
	 */
	private void boatCommand(int senderTag){
		if (senderTag == SHARK_SPRITE) {
			index = mCurrentAttachment.getItems().size() - 1;
		} else {
			index = (senderTag - BOAT_SPRITE1) / 10;
		}
		
		final AttachmentItem attachment = (AttachmentItem) mCurrentAttachment
				.getItems().get(index);
		if(ImageLoader.exists(mUDID+"/"+attachment.getFileName()))
		{
			cancelDownload();
			clickBoat(senderTag);
		}
		else if (attachment.getType() == 0 || attachment.getType() == 3)
		{
			// a book or test not downloaded yet: fetched and unpacked first, opened when it has come
			mIsDownloading = true;
			mDownloadingIndex = index;
			DownloadManager.enqueue(new DownloadTask(mUDID, attachment.getFileName(), attachment.getType()));
		}
		else
		{
			clickBoat(senderTag);
		}
	}
	
	/**
	 * Stores the chosen index, so the next loadData centres this item, and the type + 1, then
	 * opens the item by type. Visit counts go from 0 to 1 by insert and from 1 to 2 by update, and
	 * stay at 2 after that.
	 */
	private void clickBoat(int senderTag) {
		Logger.info("clickBoat..");
		if (senderTag == SHARK_SPRITE) {
			index = mCurrentAttachment.getItems().size() - 1;
		} else {
			index = (senderTag - BOAT_SPRITE1) / 10;
		}
		
		final AttachmentItem attachment = (AttachmentItem) mCurrentAttachment
				.getItems().get(index);
		
		if(index > 0){
			AttachmentItem preAttachment = (AttachmentItem) mCurrentAttachment
					.getItems().get(index-1);
			int temp = getAttachmentEnterCount(mUDID, preAttachment.getFileName());
		}
		
		AppSession.getInstance().putInt("firstAttachmentContentIndex",index);
		int type =attachment.getType();
		AppSession.getInstance().putInt("AttachmentContentType",type+1);
		int count = getAttachmentEnterCount(mUDID, attachment.getFileName());

		if(attachment.getType()==0||attachment.getType()==3){
			// The file name minus its last extension is looked up through ImageLoader.getFile:
			// "story.zip" becomes "story", and a name with no dot is used whole.
			String fname = attachment.getFileName();
			int pos = attachment.getFileName().lastIndexOf(".");
			
			if (pos != -1) {
				fname = fname.substring(0, pos);
			}
			
			// If nothing exists under that name, the method ends without opening anything. A file
			// from findFile opens through the login object; a null result falls back to openBook,
			// which uses fname as a Book id.
			if (ImageLoader.getFile(fname).exists()) {
				File file = ImageLoader.findFile(ImageLoader.getFile(fname));
				if (file != null) {
					if(count == 0)
						insertAttachmentEnterCount(mUDID, attachment.getFileName(), count + 1);
					else if (count == 1)
						updateAttachmentEnterCount(mUDID, attachment.getFileName(), count + 1);
					
					boolean isFinal = isAllAttachmentEnter();
					AppSession.getInstance().putBoolean("isClickFinalBoatCar", isFinal);
					AppSession.getInstance().getLogin().openBook(file,"study");
				} else {
					openBook(fname,index);
				}

				return;
			}
		}
		else if(attachment.getType() == 1 || attachment.getType() == 2){
			// Media items need a connection. Start time, visit count and the final flag are
			// stored, and other queued downloads are cancelled, before the content is fetched.
			if (NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())) {
			    	setStartTime();
			    	if(count == 0) {
			    		insertAttachmentEnterCount(mUDID, attachment.getFileName(), count + 1);
			    	} else if (count == 1) {
			    		updateAttachmentEnterCount(mUDID, attachment.getFileName(), count + 1);
			    	} 
			    	boolean isFinal = isAllAttachmentEnter();
			    	AppSession.getInstance().putBoolean("isClickFinalBoatCar", isFinal);
			    	
			    	DownloadManager.cancelAll();
			    	DownloadManager.enqueue(
			    	new FlowRequest(
		    		new AttachmentFetchTask(mUDID, attachment)));
			    } else {
			    	AppSession.getInstance().getLogin().showNotAvailable();
			    }
		}
		 
	}
	/**
	 * True when every item has a visit count above 0, using one query per item. An empty list
	 * gives true, since 0 >= 0.
	 */
	boolean isAllAttachmentEnter(){
		 int totalCount = 0;
		 int attachmentCount = mCurrentAttachment.getItems().size();
		 for (int i = 0; i < attachmentCount; i++) {
			 AttachmentItem preAttachment = (AttachmentItem) mCurrentAttachment
						.getItems().get(i);
			 
				int precount = getAttachmentEnterCount(mUDID, preAttachment.getFileName());
				if(precount>0){
					totalCount = totalCount +1;
				}
		 }
		 Logger.info("totalCount:"+totalCount);
		 if(totalCount >=attachmentCount){
			 return true;
		 }
		 else {
			 return false;
		 }
	}
	/**
	 * Adds an AlreadyReadBook row for this account, sub-account and book only when none exists, so
	 * repeated calls do not add more rows.
	 */
	private void insertAlreadyReadBook(){
		 String   userID = AppSession.getInstance().loginData.account;
		 String   subAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");
		 
		 Cursor c_InputValuesArr = AppSession.getInstance().database.query("AlreadyReadBook",
		    	new String[]{"accountID","subAccountID","bookID"},
		    	"accountID=? and subAccountID=? and bookID=?",
		    	new String[]{userID,subAccountID, mUDID}, null, null, null);
		
		if(!c_InputValuesArr.moveToFirst()){
	    		ContentValues cv = new ContentValues();
	    		cv.put("accountID", userID);
	    		cv.put("subAccountID", subAccountID);
	    		cv.put("bookID", mUDID);
	    		AppSession.getInstance().database.insert("AlreadyReadBook", null, cv);
		}
		c_InputValuesArr.close();
	}
	 /**
	  * Flow step run through FlowRequest. afterExecute takes the response body as a StringBuilder,
	  * parses it into the item's content and opens the item's play URL. The outer index is read at
	  * that moment, and if it is 0 the book is marked as read.
	  */
	 final class AttachmentFetchTask extends AsyncFlowStep
	    {
	        AttachmentItem attachment;

	        public AttachmentFetchTask(String uid, AttachmentItem attachment) {
	            super(uid, attachment);
	            this.attachment = attachment;
	        }

	        @Override
	        public void afterExecute(Object result) throws Exception {
	        	StringBuilder body = (StringBuilder) result;
				String rspStr = body.toString();
				
				AttachmentParser ap = AttachmentParser.parse(rspStr);

				if (attachment != null) {
					attachment.reset();
					attachment.content = ap.getContent();
					
					String displayName = attachment.getPlayUrl();
					if(index == 0){
						insertAlreadyReadBook();
					}
					
				    AppSession.getInstance().getLogin().openFile(displayName);
					
				}

	        }
	    }
	/**
	 * Does nothing when no Book has this id. Otherwise it stores the start time, the visit count,
	 * the final flag and, for item 0, the read mark, then sets the current book and slides to the
	 * study page view.
	 */
	private void openBook(String uid , int currentIndex) {
		Logger.warn("openBook...");
		Book info = Book.findById(uid);
		if(info != null){
			setStartTime();
			
			AttachmentItem attachment = (AttachmentItem) mCurrentAttachment
					.getItems().get(currentIndex);
				int count = getAttachmentEnterCount(mUDID, attachment.getFileName());
				if(count == 0) {
					insertAttachmentEnterCount(mUDID, attachment.getFileName(), count + 1);
				} else if (count == 1) {
					updateAttachmentEnterCount(mUDID, attachment.getFileName(), count + 1);
				}
				 boolean isFinal = isAllAttachmentEnter();
				 AppSession.getInstance().putBoolean("isClickFinalBoatCar", isFinal);
		    
				if(currentIndex == 0){
					insertAlreadyReadBook();
				}
			
			AppSession.getInstance().setCurrentBook(info);
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StudyPageViewLayer.scene()));
		}
	}
	/**
	 * Stores the current local time as yyyyMMddHHmmss under ContentUsageLogStartTime. The month
	 * gets +1 because Calendar.MONTH counts from 0, and each field after the year is padded to two
	 * digits.
	 */
	private void setStartTime() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		String start = "" + year + format(month + 1) + format(day) + format(hour) + format(min) + format(second);
		AppSession.getInstance().putString("ContentUsageLogStartTime",start);
	}
	/**
	 * Pads one-character values with a leading zero: 7 gives "07", and 12 stays "12".
	 */
	private String format(int value){
        String s = value + "";
        if(s.length()==1){         	
        	s = "0" + s;
        }
        return s;
	}
	
	/**
	 * Rebuilds the row from scratch: old boats and title bars are removed, the list is reloaded,
	 * and item i is placed at x 512 + 500*(i - 1 - firstAttachmentContentIndex). Example: a saved
	 * index of 2 puts item 1 at x -488 and item 3 at 512.
	 */
	public void loadData() {
			
		Logger.info("loadData...");
		for (ClickableSprite oldBoat : boat_ASSprite) {
			bgSprite.removeChild(oldBoat, true);
		}
		boat_ASSprite.clear();
		ClickableSprite[] oldTitles = {titleback01, titleback02, titleback03, titleback04, titleback05, titleback06};
		for (ClickableSprite oldTitle : oldTitles) {
			if (oldTitle != null) {
				bgSprite.removeChild(oldTitle, true);
			}
		}
		mCurrentAttachment = AttachmentList.load(
		AppSession.getInstance().currentBookId);
		
		int count = mCurrentAttachment.getItems().size();
		boolean complete = mCurrentAttachment.isOrdered();
		
		 for (int i = 1; i <= count ; i++) {
			 boolean isOpenContent = true;
			 final AttachmentItem attachment = (AttachmentItem) mCurrentAttachment
			.getItems().get(i-1);
			if(i > 1)
			 {
				AttachmentItem preAttachment = (AttachmentItem) mCurrentAttachment
					.getItems().get(i-2);
				int precount = getAttachmentEnterCount(mUDID, preAttachment.getFileName());
			 }
			 
			 // Only an ordered list uses dark artwork for items not yet entered; an unordered list
			 // shows every item in colour.
			 if(complete){
				 if(getAttachmentEnterCount(mUDID, attachment.getFileName()) <= 0){
					 isOpenContent=false;
				 }
			 }
			
			 
			ClickableSprite boat = null;
			ClickableSprite bookIcon = null;
			// Items before the last get a boat chosen by position 1 to 5, plus a type icon: book
			// for type 0 or 3, music for 1, camera for 2. The last item becomes the shark, even
			// when it is the only one. A position above 5 that is not last gets no boat and only
			// logs a warning.
			if (i < count) {
				 if(attachment.getType() ==0||attachment.getType() ==3){
					 bookIcon = ClickableSprite.sprite("study/icon_book.png"); bookIcon.setPosition(375, 305);
				 }
				else if(attachment.getType() ==1){
					 bookIcon = ClickableSprite.sprite("study/icon_music.png"); bookIcon.setPosition(375, 305);
				 }
				else if(attachment.getType() ==2){
					bookIcon = ClickableSprite.sprite("study/icon_camra.png"); bookIcon.setPosition(375, 305);
				 }
				 
				
				if (i == 1) {
					boat = new ClickableSprite(isOpenContent?"study/mouse_color.png":"study/mouse_bk.png");
					boat.setTag(BOAT_SPRITE1);
				} else if (i == 2) {
					boat = new ClickableSprite(isOpenContent?"study/02_color.png":"study/02_bk.png");
					boat.setTag(BOAT_SPRITE2);
				} else if (i == 3) {
					boat = new ClickableSprite(isOpenContent?"study/03_color.png":"study/03_bk.png");
					boat.setTag(BOAT_SPRITE3);
				} else if (i == 4) {
					boat = new ClickableSprite(isOpenContent?"study/04_color.png":"study/04_bk.png");
					boat.setTag(BOAT_SPRITE4);
				} else if (i == 5) {
					boat = new ClickableSprite(isOpenContent?"study/05_color.png":"study/05_bk.png");
					boat.setTag(BOAT_SPRITE5);
				} 
				
				if(boat!=null)
					boat.addChild(bookIcon , 10);
				
			} else {
				boat = new ClickableSprite(isOpenContent?"study/shark.png":"study/shark_bk.png");
				boat.setTag(SHARK_SPRITE);
			}
			
			if (boat != null) {
				int view_count = (i - 1) - (AppSession.getInstance()
						.getInt("firstAttachmentContentIndex"));
				boat.setPosition(CGPoint.ccp(512 + view_count * 500, 330 + 40));
				boat.setClickListener(mBoatClickListener);
				boat.setIsTouchEnabled(true);
				boat.setCanLight(true);
				boat.setCanSwipe(true);
				
				bgSprite.addChild(boat);
				boat_ASSprite.add(boat);
				
		    }
			else {
				Logger.warn("BOAT is null , why?");
			}

		}
		
		// study_count starts at the saved index, so onSwipe's bounds match the positions just
		// used.
		study_count = AppSession.getInstance().getInt("firstAttachmentContentIndex");
		 
		// The board is added after the boats, so it is drawn over them.
		CCSprite board = ClickableSprite.sprite("study/study2_bg2.png"); board.setPosition(510, 110);
		bgSprite.addChild(board);
		
		final CGSize title_size = CGSize.make(400 , 65);
		final ccColor3B fontColor = ccColor3B.ccBLACK ;
		
		for (int i = 1; i <= count ; i++) {
			
			// The last item's title bar takes the shark tag and sits 50 px further right. With a
			// single item the i == 1 branch is used instead, so that title gets TITLE_SPRITE1.
			if (i >= count && count != 1) {
				final AttachmentItem sharkAttachment = (AttachmentItem) mCurrentAttachment
						.getItems().get(i - 1);
				titleback06 = new ClickableSprite("study/study_name_bar.png");
				int view_count = (i - 1) - (AppSession.getInstance()
						.getInt("firstAttachmentContentIndex"));
				titleback06.setPosition(CGPoint.ccp(512 + view_count * 500 + 50, 200));
				titleback06.setTag(TITLE_SHARK_SPRITE);
				bgSprite.addChild(titleback06);
				if ((i - 1) == AppSession.getInstance().getInt(
						"firstAttachmentContentIndex")) {
					titleback06.setVisible(true);
				} else  {
					titleback06.setVisible(false);
				}
				// The text is "<position>. <title>", truncated to the 400 px width of the bar.
				final String title = String.format("%d. %s", i,
					sharkAttachment.getTitle());
				final String text = Util.truncateToWidth((int) title_size.width,
						title);
				CCLabel studyname = CCLabel.makeLabel(text, title_size,
						CCLabel.TextAlignment.CENTER, "Normal", 24);
				// The label is anchored at its left middle, at y 32.5, which is half the 65 px bar
				// height.
				studyname.setAnchorPoint(0.0f, 0.5f);
				studyname.setPosition(0, 32.5f);
				studyname.setColor(fontColor);
				titleback06.addChild(studyname);		
			}else{
			
				 if (i == 1) {
					 final AttachmentItem mouseAttachment = (AttachmentItem) mCurrentAttachment
								.getItems().get(0);
					 titleback01 = new ClickableSprite("study/study_name_bar.png");
					int view_count = (i - 1) - (AppSession.getInstance()
							.getInt("firstAttachmentContentIndex"));
					titleback01.setPosition(CGPoint.ccp(512 + view_count * 500, 200));
					titleback01.setTag(TITLE_SPRITE1);
					bgSprite.addChild(titleback01);
					if ((i - 1) == AppSession.getInstance().getInt(
							"firstAttachmentContentIndex")) {
						titleback01.setVisible(true);
					} else {
						titleback01.setVisible(false);
					}
					final String title = String.format("%d. %s", i,
							mouseAttachment.getTitle());
					final String text = Util.truncateToWidth((int) title_size.width,
							title);
					CCLabel studyname = CCLabel.makeLabel(text, title_size,
							CCLabel.TextAlignment.CENTER, "Normal", 24);
					studyname.setAnchorPoint(0.0f, 0.5f);
					studyname.setPosition(0, 32.5f);
					studyname.setColor(fontColor);
					titleback01.addChild(studyname);
				}
				if (i == 2) {
					 final AttachmentItem catAttachment = (AttachmentItem) mCurrentAttachment
								.getItems().get(1);
					 titleback02 = new ClickableSprite("study/study_name_bar.png");
					int view_count = (i - 1) - (AppSession.getInstance()
							.getInt("firstAttachmentContentIndex"));
					titleback02.setPosition(CGPoint.ccp(512 + view_count * 500, 200));
					titleback02.setTag(TITLE_SPRITE2);
					bgSprite.addChild(titleback02);
					if ((i - 1) == AppSession.getInstance().getInt(
							"firstAttachmentContentIndex")) {
						titleback02.setVisible(true);
					} else {
						titleback02.setVisible(false);
					}
					final String title = String.format("%d. %s", i,
							catAttachment.getTitle());
					final String text = Util.truncateToWidth((int) title_size.width,
							title);
					CCLabel studyname = CCLabel.makeLabel(text, title_size,
							CCLabel.TextAlignment.CENTER, "Normal", 24);
					studyname.setAnchorPoint(0.0f, 0.5f);
					studyname.setPosition(0, 32.5f);
					studyname.setColor(fontColor);
					titleback02.addChild(studyname);
				}
				if (i == 3) {
					 final AttachmentItem dragonAttachment = (AttachmentItem) mCurrentAttachment
								.getItems().get(2);
					 titleback03 = new ClickableSprite("study/study_name_bar.png");
					int view_count = (i - 1) - (AppSession.getInstance()
							.getInt("firstAttachmentContentIndex"));
					titleback03.setPosition(CGPoint.ccp(512 + view_count * 500, 200));
					titleback03.setTag(TITLE_SPRITE3);
					bgSprite.addChild(titleback03);
					if ((i - 1) == AppSession.getInstance().getInt(
							"firstAttachmentContentIndex")) {
						titleback03.setVisible(true);
					} else {
						titleback03.setVisible(false);
					}
					final String title = String.format("%d. %s", i,
							dragonAttachment.getTitle());
					final String text = Util.truncateToWidth((int) title_size.width,
							title);
					CCLabel studyname = CCLabel.makeLabel(text, title_size,
							CCLabel.TextAlignment.CENTER, "Normal", 24);
					studyname.setAnchorPoint(0.0f, 0.5f);
					studyname.setPosition(0, 32.5f);
					studyname.setColor(fontColor);
					titleback03.addChild(studyname);
				}
				if (i == 4) {
					 final AttachmentItem whaleAttachment = (AttachmentItem) mCurrentAttachment
								.getItems().get(3);
					 titleback04 = new ClickableSprite("study/study_name_bar.png");
					int view_count = (i - 1) - (AppSession.getInstance()
							.getInt("firstAttachmentContentIndex"));
					titleback04.setPosition(CGPoint.ccp(512 + view_count * 500, 200));
					titleback04.setTag(TITLE_SPRITE4);
					bgSprite.addChild(titleback04);
					if ((i - 1) == AppSession.getInstance().getInt(
							"firstAttachmentContentIndex")) {
						titleback04.setVisible(true);
					} else {
						titleback04.setVisible(false);
					}
					final String title = String.format("%d. %s", i,
							whaleAttachment.getTitle());
					final String text = Util.truncateToWidth((int) title_size.width,
							title);
					CCLabel studyname = CCLabel.makeLabel(text, title_size,
							CCLabel.TextAlignment.CENTER, "Normal", 24);
					studyname.setAnchorPoint(0.0f, 0.5f);
					studyname.setPosition(0, 32.5f);
					studyname.setColor(fontColor);
					titleback04.addChild(studyname);
				}
				if (i == 5) {
					 final AttachmentItem fishAttachment = (AttachmentItem) mCurrentAttachment
								.getItems().get(4);
					 titleback05 = new ClickableSprite("study/study_name_bar.png");
					int view_count = (i - 1) - (AppSession.getInstance()
							.getInt("firstAttachmentContentIndex"));
					titleback05.setPosition(CGPoint.ccp(512 + view_count * 500, 200));
					titleback05.setTag(TITLE_SPRITE5);
					bgSprite.addChild(titleback05);
					if ((i - 1) == AppSession.getInstance().getInt(
							"firstAttachmentContentIndex")) {
						titleback05.setVisible(true);
					} else {
						titleback05.setVisible(false);
					}
					final String title = String.format("%d. %s", i,
							fishAttachment.getTitle());
					final String text = Util.truncateToWidth((int) title_size.width,
							title);
					CCLabel studyname = CCLabel.makeLabel(text, title_size,
							CCLabel.TextAlignment.CENTER, "Normal", 24);
					studyname.setAnchorPoint(0.0f, 0.5f);
					studyname.setPosition(0, 32.5f);
					studyname.setColor(fontColor);
					titleback05.addChild(studyname);
				}
			}
		}
}
	/**
	 * Reads enter_count from StudyBoat for this account, sub-account, book and file name, and
	 * returns 0 when no row matches. The value is read as a string and parsed with
	 * Integer.parseInt.
	 */
	@SuppressLint("Range")
	public int getAttachmentEnterCount(String strBookID , String boatNumber){
		
		int count = 0;
		
		Cursor countCursor = AppSession
				.getInstance().database
					.query("StudyBoat",
							new String[] { "enter_count" },
							"main_id=? and sub_id=? and book_id=? and boat_id=?",
							new String[] {
									AppSession.getInstance().loginData.account,
									AppSession.getInstance()
											.getString("_sub_user_logon_id_"),
									strBookID,
									boatNumber },
							null, null, null);
			if (countCursor.moveToFirst()) {
				String strCount = countCursor.getString(countCursor.getColumnIndex("enter_count"));
				count = Integer.parseInt(strCount);
			}
			countCursor.close();
		return count;
		
	}
	/**
	 * Overwrites enter_count on the matching row. It is called only when the count is 1, after
	 * insertAttachmentEnterCount has created the row.
	 */
	private void updateAttachmentEnterCount(String strBookID , String boatNumber , int count){
		
		
		String mainId = AppSession.getInstance().loginData.account ;
		String subId = AppSession.getInstance().getString("_sub_user_logon_id_") ;
		String[] whereArgs = new String[]{
				mainId, 
				subId,
				strBookID , boatNumber};
		ContentValues cv = new ContentValues();
		cv.put("enter_count", count);
		AppSession.getInstance().database
				.update("StudyBoat", cv, "main_id=? and sub_id=? and book_id=? and boat_id=?",
						whereArgs);

	}
	
	/**
	 * Creates the StudyBoat row for one item. Callers use it only when getAttachmentEnterCount
	 * returned 0, which includes the case of no row at all.
	 */
	public void insertAttachmentEnterCount(String strBookID , String boatNumber , int count){
		
		String mainId = AppSession.getInstance().loginData.account ;
		String subId = AppSession.getInstance().getString("_sub_user_logon_id_") ;
		ContentValues cv = new ContentValues();
		cv.put("main_id", mainId);
		cv.put("sub_id", subId);
		cv.put("book_id", strBookID);
		cv.put("boat_id", boatNumber);
		cv.put("enter_count", count);
		AppSession.getInstance().database
				.insert("StudyBoat", null, cv);

	}
}
