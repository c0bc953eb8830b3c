/*
 * Lays out the current book's attachments as a row of car sprites 500 units apart, with the
 * selected one centred at x 512. The row moves one car per swipe, and a tap opens that car's
 * content. On entry the attachment list is loaded from local storage when present, or requested,
 * with the reply arriving in handleEvent. Taps go through carCommand, which either queues a
 * download that later resumes in handleEvent or calls clickCar at once. clickCar records visits in
 * the StudyBoat table and opens a book, the page view or a played file. Session keys shared with
 * other screens hold the centred index, the content type and whether every item has been visited.
 */
package tw.com.gardatro.layer.English;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;

import b8.NetworkUtil;

import b8.ImageLoader;
import b8.Logger;

import j7.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import event.AlertEvent;

import request.AttachmentCheckRequest;
import n7.FlowRequest;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import q7.DownloadManager;
import q7.DownloadRequest;
import r7.DownloadTask;

import t7.AttachmentItem;
import t7.AttachmentList;
import t7.AttachmentParser;

import tw.com.gardatro.flow.step.AsyncFlowStep;
import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.OnSpriteSwipeListener;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.layer.pageview.EnglishPageViewLayer;
import tw.com.gardatro.utilities.Util;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;

/**
 * Registered as a session listener between onEnter and onExit, so download and check replies reach
 * handleEvent only while the layer is on stage.
 */
public class EnglishLevelLayer extends ASRunScenesListener implements OnSpriteSwipeListener, RunningObjectUIListener
{
	private static final int BACK_SPRITE = 10000;
	private static final int FACEBOOK_SPRITE = 10001;
	/**
	 * Position of the centred car in the attachment list; onSwipe moves it by one and keeps it
	 * within 0..count-1.
	 */
	private int english_count = 0;	
	/**
	 * Null until loadData runs; onSwipe checks for that, but clickCar, carCommand and
	 * isAllAttachmentEnter assume it is set.
	 */
	private AttachmentList mCurrentAttachment = null;
	/**
	 * Transparent full-screen layer with tag 100; onSwipe reacts only to swipes reported for that
	 * tag, and all cars are its children.
	 */
	ClickableSprite bgSprite;
	private boolean loaded = false;
	private String mUDID = null;
	/**
	 * mCars and mTitles are filled in the same loop, so entry i of each belongs to attachment i;
	 * onSwipe indexes both by that position.
	 */
	private final ArrayList<CCSprite> mCars = new ArrayList<CCSprite> ();
	private final ArrayList<CCSprite> mTitles = new ArrayList<CCSprite> ();
	
	CCNode title;
	/**
	 * Attachment position of the last car handled, derived from its tag; clickCar, carCommand and
	 * the download callback all read it.
	 */
	private int index;

	/**
	 * Flow step for an audio or video attachment: the step's text result is parsed into the item's
	 * content, and the item's play URL is then handed to the login object to open.
	 */
	final class AttachmentDownloadCallback extends AsyncFlowStep
	{
		
		AttachmentItem item;
		final int mIndex = index;
		public AttachmentDownloadCallback(String attachment, AttachmentItem item) 
		{
			super(attachment, item);
			this.item = item;
		}

		@Override
		public void afterExecute(Object result)
				throws Exception 
		{
			// The result is cast to StringBuilder, so this step expects its download to yield
			// text.
			AttachmentParser parser = AttachmentParser.parse(((StringBuilder) result).toString());
			if (item != null)
			{
				// The item is reset before new content is set, so nothing from an earlier parse
				// carries over.
				item.reset();
				item.content = parser.getContent();
				String filePath = item.getPlayUrl();
				// mIndex is taken from the field when the download is queued, so it reflects
				// this item's car.
				if(mIndex == 0){
					insertAlreadyReadBook();
				}
				AppSession.getInstance().getLogin().openFile(filePath);
			}
		}
		
	}

	/**
	 * Read by cancelDownload but not assigned anywhere in this class.
	 */
	DownloadRequest mGetAttachmentFileRequest = null;
	/**
	 * Set by carCommand when a book or test is queued, and cleared by cancelDownload or by the
	 * first AlertEvent in handleEvent.
	 */
	boolean mIsDownloading = false;
	// The car whose book is being fetched; a tap on another car meanwhile changes index.
	private int mDownloadingIndex;
	private void cancelDownload ()
	{
		// This cancels while the flag is set, and cancels the request too when one is set.
		if (mIsDownloading)
		{
			mIsDownloading = false;
			// Every queued request is dropped, not just this layer's download.
			DownloadManager.cancelAll();
			if (mGetAttachmentFileRequest != null)
				DownloadManager.cancel(mGetAttachmentFileRequest);
		}
	}

	/**
	 * Opens the attachment whose car has this tag and records the visit; example: tag 49031 gives
	 * (49031-49001)/10 = 3.
	 */
	private void clickCar(int tag) 
	{
		index = (tag-49001)/10;
		final AttachmentItem item = mCurrentAttachment.getItems().get(index);
		//判斷是否是第一次讀這個檔案
		int enter_count = 0;
		// The previous item's count read here is replaced a few lines below before it is used.
		if(index > 0){
			AttachmentItem before_item = mCurrentAttachment.getItems().get(index-1);	
			enter_count = getAttachmentEnterCount(mUDID,before_item.getFileName());		
		}
		
		// Stored so that loadData centres this car again when the layer is rebuilt.
		AppSession.getInstance().putInt("firstAttachmentContentIndex", index);

		// The stored type is one above the item type, so type 0 is kept as 1; the back button
		// resets it to -1.
		AppSession.getInstance().putInt("AttachmentContentType",item.getType()+1);
		enter_count = getAttachmentEnterCount(mUDID,item.getFileName());			

		// Types 0 and 3 are local files opened from storage; types 1 and 2 are fetched over the
		// network.
		if(item.getType() == 0 || item.getType() == 3)
		{
			String fileName = item.getFileName();
			// The extension is stripped to reach the unpacked folder, so "story.zip" becomes
			// "story".
			int lastIndexOf = item.getFileName().lastIndexOf(".");
			if(lastIndexOf != -1){
				fileName = fileName.substring(0, lastIndexOf);
			}
			// When that folder does not exist, this branch opens nothing.
			if (ImageLoader.getFile(fileName).exists()) 
			{
				Logger.debug("openBook="+ImageLoader.getFile(fileName).exists());
				Logger.debug("openBook="+ImageLoader.getFile(fileName));
				File file = ImageLoader.findFile(ImageLoader.getFile(fileName));
				if (file != null)
				{
					// Visit counts stop at 2: no row gives an insert of 1, a count of 1 is raised
					// to 2, and a count of 2 or more is left alone.
					if(enter_count == 0 ) {
						insertAttachmentEnterCount(mUDID,item.getFileName(),(enter_count+1));						
					}else if(enter_count == 1){
						updateAttachmentEnterCount(mUDID,item.getFileName(),(enter_count+1));
					}
					// Updated after the count is written, so the item just opened counts toward
					// the all-visited flag.
					AppSession.getInstance().putBoolean("isClickFinalBoatCar", isAllAttachmentEnter());					
					AppSession.getInstance().getLogin().openBook(file, "english");
				}
				else
				{
					// If findFile returns nothing, the book is looked up by the stripped name and
					// shown in the page view instead.
					openBook(fileName, index);
				}
			}
		} else if (item.getType() == 1 || item.getType() == 2) {
			// Without a connection nothing is recorded or queued.
			if (NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity()))
			{
				if(enter_count == 0 ) {
					insertAttachmentEnterCount(mUDID,item.getFileName(),(enter_count+1));
				}else if(enter_count == 1){
					updateAttachmentEnterCount(mUDID,item.getFileName(),(enter_count+1));
				}
				AppSession.getInstance().putBoolean("isClickFinalBoatCar", isAllAttachmentEnter());						
				// Queued work is cleared first, so only this item's fetch stays pending; the
				// callback captures the current index as mIndex.
				DownloadManager.cancelAll();
				DownloadManager.enqueue(new FlowRequest(new AttachmentDownloadCallback(mUDID, item)));
			}
		}

	}

	/**
	 * Routes a tap: content already stored under mUDID/fileName opens at once, a missing book or
	 * test is downloaded first, and any other type goes straight to clickCar.
	 */
	private void carCommand(int tag) {
		index = (tag-49001)/10;
		final AttachmentItem item = mCurrentAttachment.getItems().get(index);
		if (ImageLoader.exists(mUDID +"/" +item.getFileName()))
		{
			cancelDownload();				
			clickCar(tag);
		} else if (item.getType() == 0 || item.getType() == 3) {
			// a book or test not downloaded yet: fetched and unpacked first, opened when it has come
			mIsDownloading = true;
			// Kept apart from index because handleEvent rebuilds the tag from it when the download
			// alert comes back.
			mDownloadingIndex = index;
			DownloadManager.enqueue(new DownloadTask(mUDID, item.getFileName(), item.getType()));
		} else {
			clickCar(tag);
		}
	}
	/**
	 * Adds a type icon, a name bar and a numbered title under one car; the last item gets no icon,
	 * and only the car at the stored first index shows its name bar.
	 */
	private void addCarSubNode(ClickableSprite sprite, int index) 
	{
		AttachmentItem item = mCurrentAttachment.getItems().get(index);
		// Half the car's width, so the name bar is centred under the car and icons sit 40 units
		// right of centre.
		float x = sprite.getBoundingBox().size.width / 2.0f ;
		int type = item.getType();
		
		if (index < mCurrentAttachment.getItems().size() - 1)
		{
			if (type == 0)
			{
				CCSprite icon = new ClickableSprite("english/english_icon_book.png");
				icon.setPosition(x + 40, 90);
				sprite.addChild(icon);
			}
			else if (type == 1)
			{
				CCSprite icon = new ClickableSprite("english/english_icon_music.png");
				icon.setPosition(x + 40, 90);
				sprite.addChild(icon);
			}
			else if (type == 2)
			{
				CCSprite icon = new ClickableSprite("english/english_icon_video.png");
				icon.setPosition(x + 40, 90);
				sprite.addChild(icon);
			}
			else if (type == 3)
			{
				CCSprite icon = new ClickableSprite("english/icons_test.png");
				icon.setPosition(x + 40, 90);
				sprite.addChild(icon);
			}
		}

		CCSprite nameSprite = new ClickableSprite("english/english_name_bar.png");
		nameSprite.setPosition(x, -60);
		sprite.addChild(nameSprite);
		
		// Kept so that onSwipe can show only the centred car's name bar.
		mTitles.add(nameSprite);
		
		CGSize dimensions = CGSize.make(400, 32); // 寬最大長度
		CCLabel.TextAlignment textAlignment = CCLabel.TextAlignment.CENTER;
		String fontName = "Normal";
		int fontSize = 24;
		ccColor3B fontColor = ccColor3B.ccBLACK;		
		// Numbering is one-based, so the item at index 2 titled "Cat" becomes "3. Cat" before
		// being trimmed to the 400-unit label width.
		String tempName = String.format("%d. %s", (index + 1), item.getTitle());
		tempName = Util.truncateToWidth((int) dimensions.width, tempName);
		
		CCLabel mNameLabel = CCLabel.makeLabel(tempName, dimensions, textAlignment,fontName, fontSize);
		mNameLabel.setAnchorPoint(0.0f, 0.5f);
		mNameLabel.setPosition(0, 35);
		mNameLabel.setColor(fontColor);
		nameSprite.addChild(mNameLabel);
		
		if (index == AppSession.getInstance().getInt("firstAttachmentContentIndex"))
			nameSprite.setVisible(true);
		else
			nameSprite.setVisible(false);
	}

	/**
	 * Opens a book in the page view, records its visit with the same cap of 2 used in clickCar,
	 * and stores the start time and current book first.
	 */
	private void openBook(String fileName, int index) 
	{
		Book book = Book.findById(fileName);
		setStartTime();
		//儲存次數
		AttachmentItem item = mCurrentAttachment.getItems().get(index);
		int enter_count = getAttachmentEnterCount(mUDID,item.getFileName());
			if(enter_count == 0 ) {
				insertAttachmentEnterCount(mUDID,item.getFileName(),(enter_count+1));
			}else if(enter_count == 1){
				updateAttachmentEnterCount(mUDID,item.getFileName(),(enter_count+1));
			}		

		AppSession.getInstance().putBoolean("isClickFinalBoatCar", isAllAttachmentEnter());		
		// Only the first attachment marks the whole book as read, the same rule the download
		// callback follows.
		if(index == 0){
			insertAlreadyReadBook();	
		}

		AppSession.getInstance().setCurrentBook(book);

		
		// The transition slides in from the right, and the back button's transition slides in from
		// the left.
		CCTransitionScene transition = CCSlideInRTransition.transition(0.5f, EnglishPageViewLayer.scene());
		CCDirector.sharedDirector().replaceScene(transition);
	}

	public static CCScene scene() 
	{
		CCScene scene = CCScene.node();
		EnglishLevelLayer layer = new EnglishLevelLayer();
		// Tag 9527 lets other code find this layer within the scene.
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * Builds only the static chrome: background, swipe layer, title, back and share buttons. The
	 * cars are added later by loadData.
	 */
	public EnglishLevelLayer() 	
	{
		CCSprite sprite = new ClickableSprite("english/english_bg.jpg");
		sprite.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		addChild(sprite);

		// Sized 1024x768 like the other layout coordinates here, which assume that design size.
		bgSprite = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
		bgSprite.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		bgSprite.setTag(100);
		bgSprite.setCanLight(false);
		bgSprite.setCanSwipe(true);
		bgSprite.setIsTouchEnabled(true);
		addChild(bgSprite);

		CCSprite title = new ClickableSprite("english/cloudname-english.png");
		title.setPosition(CGPoint.ccp(512, 768 - 45));
		title.setTag(3);
		bgSprite.addChild(title);

		ClickableSprite backSprite = new ClickableSprite("total/back.png");
		backSprite.setPosition(CGPoint.ccp(48, 768 - 45));
		backSprite.setTag(BACK_SPRITE);
		backSprite.setIsTouchEnabled(true);
		backSprite.setClickListener(new ClickableSprite.ClickListener() 
		{
			@Override
			public boolean onClick(ClickableSprite thiz)
			{
				return true;
			}

			@Override
			public void onCancel() 
			{
			}

			@Override
			public boolean onTouch(ClickableSprite thiz, MotionEvent event) 
			{
				// Leaving clears any pending download and resets the session keys, so the next
				// visit starts at the first car with no content type and the all-visited flag off.
				cancelDownload();				
				AppSession.getInstance().putInt("firstAttachmentContentIndex", 0);				
				AppSession.getInstance().putInt("AttachmentContentType",-1);
				AppSession.getInstance().putBoolean("isClickFinalBoatCar", false);				
				AppSession.getInstance().resetHistory();
				CCTransitionScene transition = CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene());
				CCDirector.sharedDirector().replaceScene(transition);
				return true;
			}
		});
		bgSprite.addChild(backSprite);
		
		ClickableSprite facebookSprite = new ClickableSprite("total/icon_facebook.png");
		facebookSprite.setPosition(CGPoint.ccp(1024 - 47, 768 - 45));
		facebookSprite.setTag(FACEBOOK_SPRITE);
		facebookSprite.setIsTouchEnabled(true);
		facebookSprite.setClickListener(new ClickableSprite.ClickListener() 
		{

			@Override
			public boolean onClick(ClickableSprite thiz)
			{
				return true;
			}

			@Override
			public void onCancel() 
			{
			}
			
			@Override
			public boolean onTouch(ClickableSprite thiz, MotionEvent event) 
			{
				// mUDID is null until onEnter, so sharing relies on the layer having been entered.
				AppSession.getInstance().share(
					AppSession.buildShareBundle(mUDID));
				
				return true;
			}
		});
		bgSprite.addChild(facebookSprite);
	}

	/**
	 * Reads the attachment list for the current book and creates one car per item; an empty list
	 * creates nothing and leaves english_count unchanged.
	 */
	private void loadData ()
	{
		mCurrentAttachment = AttachmentList.load(AppSession.getInstance().currentBookId);
		int size = mCurrentAttachment.getItems().size();

		if (size > 0 ) 
		{
			Object dinosaur;
			ArrayList<Object> dinosaurList = new ArrayList<Object> ();
			
			boolean isOrdered = mCurrentAttachment.isOrdered();
			// The loop is one-based so the number in the image name matches the car's position,
			// for example i = 3 selects "english/03_car_color.png".
			for (int i = 1; i <= size; i++) 
			{
				AttachmentItem item = mCurrentAttachment.getItems().get(i-1);
				
				int enter_count = 0;
				boolean entered = false;
				if(i > 1){
					AttachmentItem before_item = mCurrentAttachment.getItems().get(i-2);	
					enter_count = getAttachmentEnterCount(mUDID,before_item.getFileName());		
				}				
									
				// In an ordered list only items visited at least once count as entered; in an
				// unordered list every car is drawn in colour.
				if (isOrdered &&
					getAttachmentEnterCount(mUDID,item.getFileName()) <= 0)
				
				{			
					entered = false;
				}
				else
				{
					entered = true;					
				}
				
				boolean car_color = false;
				// car_color is used only in the log lines below; the image choice depends on
				// entered.
				enter_count = getAttachmentEnterCount(mUDID,item.getFileName());
				car_color =	(enter_count>0);
				Logger.debug("car_color="+car_color );
				Logger.debug("car_color="+entered );
				
				
				// The last item always uses the dinosaur image instead of a numbered car.
				if (i < size) 
				{
					if (entered) 
						dinosaur = String.format("english/0%d_car_color.png", i);
					else 
						dinosaur = String.format("english/0%d_car_bk.png", i);
				} else {
					if (entered) 
						dinosaur = "english/dinosaur.png";
					else 
						dinosaur = "english/dinosaur_bk.png";
				}
				dinosaurList.add(dinosaur);
			}
			
			int index = 0;
			for(Object object : dinosaurList) 
			{
				String url = (String)object;
				
				ClickableSprite sprite = new ClickableSprite(url);
				// The tag encodes the position as 49001 + 10*index, which clickCar and carCommand
				// decode back to the list index.
				sprite.setTag((index * 10 + 49001));				
				
				// Cars are laid out 500 apart relative to the stored first index; with that index
				// at 2, car 0 sits at -488 and car 2 at 512.
				sprite.setPosition((index - AppSession.getInstance().getInt("firstAttachmentContentIndex")) * 500.0f + 512, 170 + sprite.getBoundingBox().size.height / 2.0f);
				sprite.setIsTouchEnabled(true);
				sprite.setCanSwipe(true);
				sprite.setCanLight(true);
				sprite.setClickListener(new ClickableSprite.ClickListener() 
				{
					@Override
					public boolean onClick(ClickableSprite thiz)
					{
						return true;
					}
					
					@Override
					public void onCancel() 
					{
					}
					
					@Override
					public boolean onTouch(ClickableSprite thiz, MotionEvent event) 
					{
						carCommand(thiz.getTag());						
						return true;
					}
				});
				
				if(index == 0)
					sprite.addTutorialSprite("englishLevel", 1, "tutorial/003.png", CGPoint.make(80, 150), CGPoint.make(1.0f, 0));

				bgSprite.addChild(sprite);
				
				addCarSubNode(sprite, index);
				
				mCars.add(sprite);
				index++;
			}
			// Matches the layout above, so the car at x 512 is the one onSwipe treats as centred.
			english_count = AppSession.getInstance().getInt("firstAttachmentContentIndex");
		}
	}

	@Override
	public void onEnter() 
	{
		super.onEnter();
		
		// The loaded guard keeps later re-entries from registering the listener twice.
		if (loaded)
			return;
		loaded = true;
		
		// Touches stay off until the progress dialog is dismissed, either in
		// onEnterTransitionDidFinish or by dismissProgressDialogCb.
		CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
		mUDID = AppSession.getInstance().currentBookId;
		AppSession.getInstance().addListener(this);
	}

	// Pads a number to at least two digits
	private String format(int value)
	{
		String text = "" + value;
		// Only single-character text is padded, so 7 becomes "07" and 12 stays "12".
		return text.length() == 1 ? "0".concat(text) : text;
	}

	/**
	 * Stores the current local time as year, month, day, hour, minute and second with no
	 * separators, under a session key read elsewhere.
	 */
	private void setStartTime(){
		
		Calendar cal = Calendar.getInstance(); 		
		// 取得年份欄位
		int year = cal.get(Calendar.YEAR); 
		// 取得月份欄位
		int month = cal.get(Calendar.MONTH); 
		// 取得日期欄位
		int day = cal.get(Calendar.DATE); 
		int hour = cal.get(Calendar.HOUR_OF_DAY); 
		int min = cal.get(Calendar.MINUTE); 
		int sec = cal.get(Calendar.SECOND); 
		// Calendar months start at 0, hence the +1, so the first month is written as "01".
		String StartTime = String.valueOf(year) + format(month + 1) + format(day) +
		format(hour) + format(min) + format(sec);
		AppSession.getInstance().putString("ContentUsageLogStartTime",StartTime);		
	}
	
	@Override
	public void onEnterTransitionDidFinish() 
	{
		super.onEnterTransitionDidFinish();
				
		String AccountID = AppSession.getInstance().loginData.account;
		String SubAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");
		// A return from the page view adds a row to bookBabycoin, sets the read flags and
		// re-enables touches at once; any other arrival waits half a second in
		// dismissProgressDialogCb.
		if (AppSession.getInstance().getBoolean("isFromPageView")){
			ContentValues values = new ContentValues();
			values.put("accountID",AccountID );
			values.put("subAccountID", SubAccountID);
			values.put("bookID", mUDID);
			AppSession.getInstance().database.insert("bookBabycoin", null, values);
			AppSession.getInstance().putBoolean("read123", true);
			AppSession.getInstance().putString("readFinishUid",mUDID);			
			CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
			AppSession.getInstance().getLogin().hideProgress();
		} else {
			schedule(dismissProgressDialogCb, 0.5f);
		}
		
		AppSession.getInstance().getLogin().showProgress();
		// A locally stored list is shown at once; otherwise a check request is queued, and its
		// AlertEvent makes handleEvent call loadData.
		if (AttachmentList.exists(AppSession.getInstance().currentBookId)) 
		{
			loadData ();
			AppSession.getInstance().getLogin().hideProgress();
		} 
		else 
		{
			DownloadManager.cancelAll();
			DownloadManager.enqueue(new AttachmentCheckRequest(this, AppSession.getInstance().currentBookId));
		}
	}
	
	@Override
	public void onExit() 
	{
		super.onExit();
		// The flag is cleared so that only the entry straight after the page view inserts a
		// bookBabycoin row.
		AppSession.getInstance().putBoolean("isFromPageView", false);
		AppSession.getInstance().removeListener(this);
	}
	
	/**
	 * Moves the whole row by one car when the swipe layer (tag 100) is swiped, then makes only the
	 * new centred car touchable with its name bar shown.
	 */
	@Override
	public void onSwipe(CCSprite languageNode, int nodeTag, int swipeDirection) 
	{
		if (mCurrentAttachment == null) 
			return;

		int count = mCurrentAttachment.getItems().size();        
		if (count == 0) 
			return;

		if (nodeTag == 100) 
		{
			int step = 0;
			// Direction 2 moves toward later items and direction 3 toward earlier ones; at either
			// end step stays 0 and the swipe is ignored.
			if (swipeDirection == 2 && english_count < count - 1) 
				step = -1;
			else if (swipeDirection == 3 && english_count > 0) 
				step = 1;

			if (step == 0) 
				return;
			
			for (CCSprite sprite: mCars)
			{
				// While any car is still moving the swipe is dropped, so moves cannot pile up and
				// drift from english_count.
				if (CCActionManager.sharedManager().numberOfRunningActions(sprite) > 0)
					return;
			}
		
			// step is negative for direction 2, so english_count rises by one while the cars move
			// by -500 on x.
			english_count -= step;

			step *= 500;
			for (CCSprite sprite: mCars)
			{
				CCAction next = CCMoveBy.action(0.5f, CGPoint.ccp(step, 0));
				sprite.runAction(next);
			}

			for (int i = 0; i < count; i++) 
			{
				if (i == english_count) 
				{
					mCars.get(i).setIsTouchEnabled (true);
					mTitles.get(i).setVisible(true);
				}
				else 
				{
					mCars.get(i).setIsTouchEnabled (false);
					mTitles.get(i).setVisible(false);
				}
			} 
		}
	}
	
	/**
	 * Returns the stored visit count for this account, sub-account, book and item, or 0 when there
	 * is no row; the column is read as text and parsed.
	 */
	public int getAttachmentEnterCount (String mUDID, String boat_id) 
	{		
		String SubAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");
	
		String mainAccountID = AppSession.getInstance().loginData.account;
		String[] columnNames = new String[] { "enter_count" };
		String selection = "main_id=? and sub_id=? and book_id=? and boat_id=?";
		String[] selectionArgs = new String[] { mainAccountID, SubAccountID, mUDID, boat_id };


		SQLiteDatabase db = AppSession.getInstance().database;
		Cursor cursor = db.query("StudyBoat", columnNames, selection, selectionArgs, null, null, null);
		if (cursor.moveToFirst())
		{
			int count = Integer.valueOf(cursor.getString(cursor.getColumnIndex("enter_count")));
			cursor.close();
			return count;

		}
		
		cursor.close();
		return 0;
	}
	
	/**
	 * Adds one AlreadyReadBook row for this account, sub-account and book, and only when no
	 * matching row exists, so repeated calls leave a single row.
	 */
	private void insertAlreadyReadBook () 
	{
		Logger.debug("insertAlreadyReadBook"+mUDID);
		String userID = AppSession.getInstance().loginData.account;
		String subUserLogonID = AppSession.getInstance().getString("_sub_user_logon_id_");

		boolean hasAlready = false;
		SQLiteDatabase db = AppSession.getInstance().database;
		Cursor cursor = db.query("AlreadyReadBook",
			new String[] { "accountID", "subAccountID", "bookID" },
			"accountID=? and subAccountID=? and bookID=?",
			new String[] { userID, subUserLogonID, mUDID }, null, null, null);
		if (cursor.moveToFirst()) 
		{
			hasAlready = true;
		}
		cursor.close();


		if (!hasAlready) 
		{
			ContentValues values = new ContentValues();
			values.put("accountID", userID);
			values.put("subAccountID", subUserLogonID);
			values.put("bookID", mUDID);

			db = AppSession.getInstance().database;
			db.insert("AlreadyReadBook", null, values);

		}
	}
	
	/**
	 * Adds a row without checking for an existing one; callers call it only when
	 * getAttachmentEnterCount returned 0.
	 */
	public void insertAttachmentEnterCount (String mUDID, String boat_id, int insert_count) 
	{
		String mainAccountID = AppSession.getInstance().loginData.account;
		String SubAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");	
		ContentValues values = new ContentValues();
		values.put("main_id", mainAccountID);
		values.put("sub_id", SubAccountID);
		values.put("book_id", mUDID);
		values.put("boat_id", boat_id);		
		values.put("enter_count", insert_count);

		SQLiteDatabase db = AppSession.getInstance().database;
		db.insert("StudyBoat", null, values);
		
	}
	
	/**
	 * Overwrites the count on every row matching the same four keys used by
	 * getAttachmentEnterCount.
	 */
	private void updateAttachmentEnterCount (String mUDID, String boat_id, int insert_count)
	{
		String mainAccountID = AppSession.getInstance().loginData.account;
		String SubAccountID = AppSession.getInstance().getString("_sub_user_logon_id_");
		String whereClause = "main_id=? and sub_id=? and book_id=? and boat_id=?";
		String[] whereArgs = new String[] { mainAccountID, SubAccountID,  mUDID, boat_id };
		ContentValues values = new ContentValues();
		values.put("enter_count", insert_count);
		SQLiteDatabase db = AppSession.getInstance().database;
		db.update("StudyBoat", values, whereClause, whereArgs);

	}
	
	/**
	 * True when every item has a visit count above 0; an empty list gives 0 >= 0 and so returns
	 * true.
	 */
	boolean isAllAttachmentEnter ()
	{
		int count = mCurrentAttachment.getItems().size();
		int totalCount = 0;
		for (int i = 0; i < count; i++)
		{
			AttachmentItem item = mCurrentAttachment.getItems().get(i);
			if (getAttachmentEnterCount(mUDID, item.getFileName()) > 0)
			{
				totalCount++;
			}
		}

		Logger.debug("totalCount:" +totalCount + "");
		boolean isAllEnter = false;
		if (totalCount >= count)
		{
			isAllEnter = true;
		}
		return isAllEnter;
	}
	
	/**
	 * Runs once: it unschedules itself on the first tick, then turns touches back on and hides the
	 * progress dialog.
	 */
	UpdateCallback dismissProgressDialogCb = new UpdateCallback() {
		
		@Override
		public void update(float dt) {
			unschedule(this);
			
			CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
			AppSession.getInstance().getLogin().hideProgress();
		}
	} ;


	/**
	 * Any AlertEvent during a book download resumes that car by rebuilding its tag, for example
	 * index 2 gives 49021; otherwise it is taken as the list check finishing. Other senders are
	 * ignored.
	 */
	@Override
	public void handleEvent(Object sender, Object... arguments) 
	{
		if (sender instanceof AlertEvent && mIsDownloading)
		{
			mIsDownloading = false;
			clickCar(mDownloadingIndex * 10 + 49001);
		}
		else if (sender instanceof AlertEvent)
		{
			loadData ();
			AppSession.getInstance().getLogin().hideProgress();
		}
	}
}
