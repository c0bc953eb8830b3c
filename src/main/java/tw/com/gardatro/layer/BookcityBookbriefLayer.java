/*
 * Shows the store detail screen for the book whose id is in AppSession.currentBookId, with its
 * cover, description, star rating and a download, buy or read button. The constructor builds only
 * the background, a transparent overlay and the back button. When the entry transition finishes, a
 * ContentBriefStep and up to two ad image downloads are queued. ContentBriefStep.afterExecute
 * parses the brief into mItemBrief, shows a cover and calls loadBriefContent, which adds the
 * buttons, sets their state and fills the description. Between onEnter and onExit the layer is
 * registered with AppSession, and handleEvent updates the status label, progress bar and button
 * visibility as download events arrive.
 */
package tw.com.gardatro.layer;

import android.database.Cursor;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import j7.AppSession;
import q7.DownloadManager;
import event.AlertEvent;
import event.DownloadProgressEvent;
import event.MessageEvent;
import event.ReadEvent;
import event.RefreshEvent;
import guest.GuestIdList;
import library.Book;
import event.EventType;
import model.AdItem;
import account.BackupUrlProvider;
import model.BookBrief;
import model.PadAd;
import r7.DownloadTask;
import n7.FlowRequest;
import b8.ImageLoader;
import b8.Logger;

import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.flow.step.ContentStep;
import tw.com.gardatro.flow.step.ThumbStep;
import tw.com.gardatro.layer.English.EnglishLevelLayer;
import tw.com.gardatro.layer.Magazine.MagazinePreviewLayer;
import tw.com.gardatro.layer.Story.StoryPreviewLayer;
import tw.com.gardatro.layer.Study.StudyLevelLayer;
import tw.com.gardatro.layer.poem.PoemPreviewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.LabelFactory;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;
import tw.com.gardatro.utilities.cocos2d.ScrollLayer;

/**
 * 書城書籍簡介頁：顯示書籍資訊與下載、閱讀、購買按鈕
 *
 */
public class BookcityBookbriefLayer extends ASRunScenesListener implements
		RunningObjectUIListener {

	/**
	 * Tags set on the back, download, read, ad and buy sprites.
	 */
	private static final int BACK_SPRITE = 0;
	private static final int DOWNLOADBOOK_SPRITE = 1;
	private static final int READBOOK_SPRITE = 2;
	private static final int GO_KEWORDS_SPRITE = 3;
	private static final int GO_PAD_SPRITE = 4;
	private static final int BUYBOOK_SPRITE = 5;
	ClickableSprite background;
	/**
	 * Stays null until ContentBriefStep.afterExecute parses the brief. Until then every book-id
	 * comparison in this class falls back to AppSession.currentBookId.
	 */
	BookBrief mItemBrief = null;
	ccColor3B indigoColor= ccColor3B.ccc3(0, 100, 155);
	
	/**
	 * The download, buy and read buttons and the status label all sit at (160, 285), so only
	 * visibility decides which one is seen.
	 */
	private ClickableSprite downloadBook;
	private ClickableSprite mReadBook;
	private ClickableSprite mBuyBook;// 購書
	/**
	 * Created on first use by changeDownloadMsg and removed and nulled by clearDownloadMsg, so at
	 * most one status label exists at a time.
	 */
	CCLabel downloadMsg;
	/**
	 * Transparent 1024x768 overlay centred on the window. Nearly every control is added to it
	 * rather than to the layer itself.
	 */
	private CCSprite trans_bg;
	/**
	 * The border and the timer are created together by getProgressTimer. The timer is a child of
	 * the border, so the border's visibility alone shows or hides the whole bar.
	 */
	private CCSprite mProgressBorder;
	private CCProgressTimer mProgressTimer;

    /**
     * One listener instance, shared by both variants of the pad ad sprite that AdThumbStep can
     * create.
     */
    private final ClickableSprite.ClickListener  mGoPadSpriteClickListener= new PadAdClickListener();
	
	/**
	 * Only static chrome is built here; everything that depends on the book waits for the brief to
	 * arrive.
	 */
	public BookcityBookbriefLayer() {
		background = new ClickableSprite("bookcity/detail_bg.jpg");

		background.setPosition(CCDirector.sharedDirector().winSize().width / 2,
				CCDirector.sharedDirector().winSize().height / 2);
		addChild(background);

		trans_bg = ClickableSprite.sprite(
				ccColor4B.ccc4(0, 0, 0, 0),
				CGSize.make(1024, 768));
		trans_bg.setPosition(CCDirector.sharedDirector().winSize().width / 2,
				CCDirector.sharedDirector().winSize().height / 2);
		addChild(trans_bg);
		ClickableSprite backSprite = new ClickableSprite(
				"total/back.png");
		backSprite.setPosition(83.5f, 707.5f);
		backSprite.setTag(BACK_SPRITE);
		backSprite.setIsTouchEnabled(true);
		// Navigation runs from onTouch; onClick only reports the event as handled.
		backSprite.setClickListener(new ClickableSprite.ClickListener(){
			@Override
			public void onCancel() {
			}
			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				goBack();
				return true;
			}
			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}			
		});
		trans_bg.addChild(backSprite);
	}

	/**
	 * Only the first adList entry is used, and nothing happens when the list is null or empty. The
	 * key passed here is the one AdThumbStep.afterExecute compares the result against when it
	 * places the sprite.
	 */
	private void LoadKwordsADs(){
		// 廣告圖
		if (AppSession.getInstance().adList == null
				|| AppSession.getInstance().adList.size() == 0)
			return;
		AdItem ad = AppSession.getInstance().adList.get(0);
		DownloadManager.enqueue(
				new FlowRequest(new AdThumbStep(ad.getImageUrl(), "KwordsAD/kwordsAD")));
	}	
	/**
	 * Works the same way for the first padAdList entry, using its own key so AdThumbStep can tell
	 * the two ads apart.
	 */
	private void LoadPadADs(){
		// PAD 廣告圖
		if (AppSession.getInstance().padAdList == null
				|| AppSession.getInstance().padAdList.size() == 0)
			return;
		PadAd padad = AppSession.getInstance().padAdList.get(0);
		DownloadManager.enqueue(
				new FlowRequest(new AdThumbStep(padad.getImageUrl(), "PadAD/padAD")));		
	}	
	
	/**
	 * 建立一個新的場景
	 */
	public static CCScene scene() {
		CCScene ret = CCScene.node();

		CCNode layer = new BookcityBookbriefLayer();
		// This is the same tag that getBookChoiceLayer looks up in the current scene, and that the
		// ad click listeners look up in the web view scene.
		layer.setTag(9527);
		ret.addChild(layer);
		return ret;
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Registering here and removing the listener in onExit limits handleEvent calls to the
		// time the layer is in the running scene.
		AppSession.getInstance().addListener(this);
	}

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// The brief is requested only after the slide-in transition completes. The ad images are
		// requested right after it.
		DownloadManager.enqueue(
				new FlowRequest(new ContentBriefStep(AppSession.getInstance().currentBookId)));
		LoadKwordsADs();//第一張廣告圖
		LoadPadADs();//第二張-- PAD 廣告
	}

	@Override
	public void onExit() {
		super.onExit();
		AppSession.getInstance().removeListener(this);
	}

	@Override
	public void handleEvent(Object item, Object... params) {
		// A MessageEvent carries its text in params[0]. The text is shown through
		// changeDownloadMsg on the Login UI thread, and the event is ignored when params is null
		// or empty.
		if (item instanceof MessageEvent) {
			Logger.log("(params!=null) :" + (params==null?false:true));
			if(params!=null){
				Logger.log("params.length:"+params.length);
			}
			if ((params!=null)&&(params.length > 0)) {
				String message = (String) params[0];
				AppSession.getInstance().getLogin()
						.runOnUiThread(
								() -> forwardDownloadMsg(this, message));
			}
		} else if (item instanceof AlertEvent) {
			// For the book on screen, the status text is cleared, the read button is shown and the
			// bar is hidden. Alerts for other books are ignored.
			AlertEvent info = (AlertEvent) item;
			String bookIdString = mItemBrief != null?mItemBrief.getId():AppSession.getInstance().currentBookId;
			
			if (info.bookId.equals(bookIdString)) {
				clearDownloadMsg();
				if (mReadBook != null)
					mReadBook.setVisible(true);
				setProgressBarVisible(false);
			}
		} else if (item instanceof DownloadProgressEvent) {
			// Animates the timer over one second toward the reported percentage. The bar is
			// created on the first progress event if it does not exist yet.
			DownloadProgressEvent progressInfo = (DownloadProgressEvent) item;		
			String bookIdString = mItemBrief != null?mItemBrief.getId():AppSession.getInstance().currentBookId;	
			if (progressInfo.bookId.equals(bookIdString)) {
				setProgressBarVisible(true);
				CCProgressTo to2 = CCProgressTo
						.action(1.0f, progressInfo.progress);
				Logger.log("obj.percent=" + progressInfo.progress);
				getProgressTimer().runAction(to2);
			}
		} else if (item instanceof RefreshEvent) {
			// The book id is resolved when the scheduled callback runs, not when the event
			// arrives, so a brief parsed in between is taken into account.
			schedule(delta -> {
				String bookIdString = mItemBrief != null?mItemBrief.getId():AppSession.getInstance().currentBookId;
				
				updateBookStatusInfo(bookIdString);
			}, 0, 0, 0.5f);
		} else if (item == EventType.SHOW_ALERT_MESSAGE) {
			// Only a non-null String in params[0] is shown through Login.showMessage. The button
			// state is re-checked through refreshStatusAfterAlert either way.
			Logger.log("showAlertMessage---");
			if(params.length>0){
			if(params[0]!=null){
				if(params[0] instanceof String){
					AppSession.getInstance().getLogin().showMessage(params[0].toString());	
					Logger.log("showAlertMessage---"+params[0].toString());
				}
			}				
			}
			schedule(delta -> refreshStatusAfterAlert(this, delta),0,0,0.5f);
		} 
	}
	
	/**
	 * 更新訊息
	 */
	void updateBookStatusInfo(String refreshInfoBookID) {
		// First hides both buttons and then shows one state. A book with progress, pending or
		// preparing state gets a status text. A downloaded book shows the download button when it
		// needs an update and the read button otherwise. Anything else shows the download button.
		// Events for another book, or calls made before the buttons exist, return early.
		String bookIdString = mItemBrief != null?mItemBrief.getId():AppSession.getInstance().currentBookId;	
		if (!refreshInfoBookID.equals(bookIdString)) {
			return;
		}
		if (downloadBook == null || mReadBook == null) {
			return;
		}

		downloadBook.setVisible(false);
		mReadBook.setVisible(false);

		if (DownloadManager.getProgress(bookIdString) != null) {
			changeDownloadMsg("\u4e0b\u8f09\u4e2d...");
		} else if (DownloadManager.getPending(bookIdString) != null) {
			changeDownloadMsg("\u6e96\u5099\u4e0b\u8f09\u4e2d...");
		} else if (DownloadManager.findPreparing(bookIdString) != null) {
			changeDownloadMsg("\u6e96\u5099\u4e2d...");
		} else if (ImageLoader.isDownloaded(bookIdString)) {
			// An update is needed only when both versions are known and differ. For example, local
			// 3 and server 4 shows download, 3 and 3 shows read, and local -1 (no database row)
			// shows read.
			int nowVersion = getBookNowVersion(bookIdString);
			int serverVersion = Book.getVersion(bookIdString);
			boolean needUpdate = (nowVersion >= 0) && (serverVersion >= 0)
					&& (nowVersion != serverVersion);
			if (needUpdate) {
				clearDownloadMsg();
				downloadBook.setVisible(true);
			} else {
				clearDownloadMsg();
				mReadBook.setVisible(true);
			}
			// A readLocked value of 1 hides the read button even when the book is downloaded and
			// current.
			if (1 == AppSession.getInstance().loginData.readLocked) {
				mReadBook.setVisible(false);
			}
		} else {
			clearDownloadMsg();
			downloadBook.setVisible(true);
		}
		// getProgressTimer creates the bar on first use, so after this call the bar exists but is
		// hidden.
		getProgressTimer().setAnchorPoint(0, 0);
		setProgressBarVisible(false);
	}
	
	/**
	 * 取得目前的版本
	 */
	private int getBookNowVersion(String idString) {
		// Uses a bound parameter for the id and returns -1 when contents has no row for it. The
		// cursor is closed in finally even if the stored version fails Integer.parseInt, which
		// throws NumberFormatException.
		List<String> parameterList = new ArrayList<String>();
		parameterList.add(idString);

		String queryContentTable = "select version from contents where id = ?";

		Cursor bookQuerycursor = DBRunner
				.shareInstance()
				.rawQuery(
						queryContentTable,
						parameterList.toArray(new String[parameterList.size()]));

		try {
			bookQuerycursor.moveToFirst();

			if (bookQuerycursor.getCount() == 0)
				return -1;

			return Integer.parseInt(bookQuerycursor.getString(0));
		} finally {
			bookQuerycursor.close();
		}
	}	
	
	/**
	 * Returns the child tagged 9527 in AppSession's current scene only when it is an
	 * ASBookChoiceLayer. A null result makes the read button fall back to goBack.
	 */
	private ASBookChoiceLayer getBookChoiceLayer() {
		CCNode scene = AppSession.getInstance().getCurrentScene();
		if (scene == null)
			return null;
		CCNode node = scene.getChildByTag(9527);

		if (node instanceof ASBookChoiceLayer) {
			return (ASBookChoiceLayer) node;
		}
		return null;
	}

	/**
	 * The response is a StringBuilder holding the brief text. A brief whose id no longer equals
	 * currentBookId is stored but not displayed, so a late reply for a book opened earlier does
	 * not redraw this screen.
	 */
	final class ContentBriefStep extends ContentStep {

		public ContentBriefStep(String idString) {
			super(idString);
		}

		@Override
		public void afterExecute(Object response) throws Exception {
			StringBuilder x = (StringBuilder) response;
			String briefString = x.toString();

			mItemBrief = BookBrief.parse(briefString);
			Logger.log("GetContentBriefStep="+mItemBrief);
			// 如果目前的資訊與先前要求的一樣，把相關的資訊顯示出來
			if (mItemBrief.getId().equals(AppSession.getInstance().currentBookId)) {
				// Cover lookup order is a preview file in the book directory, then the cached
				// thumbnail, then a thumbnail download. When that download finishes, AdThumbStep
				// matches it by thumb key and calls loadBriefThumb.
				File imageFile = new File(ImageLoader.getBookDir(),
						mItemBrief.getId() + "/preview");
				if (imageFile.exists()) {
					loadPreviewThumb(mItemBrief.getId());
				} else {
					File briefCoverImg = ImageLoader.getFile(mItemBrief
							.getThumbKey());
					if (briefCoverImg.exists()) {
						loadBriefThumb();
					} else {
						DownloadManager.enqueue(
										new FlowRequest(
												new AdThumbStep(
														mItemBrief.getThumbUrl(),
														mItemBrief
																.getThumbKey())));
					}
				}
				loadBriefContent(mItemBrief);
			}
		}
	}
	
	protected void loadBriefContent(final BookBrief brief) {
		// Saves the category under "open_cateType" in AppSession before building the controls.
		AppSession.getInstance().putString("open_cateType", mItemBrief.getCategory());
		CGSize dimensions = CGSize.make(468, 25);
		//書名
		CCLabel title = CCLabel.makeLabel(brief.getTitle(), dimensions,
				CCLabel.TextAlignment.LEFT, "Normal", 25);
		title.setColor(indigoColor);
		title.setPosition(537, 585);
		title.setTag(100);
		trans_bg.addChild(title);

		//新增試閱按鈕
		ClickableSprite preview = ClickableSprite.sprite("bookcity/btn_preview.png");
		preview.setPosition(160, 355);
		preview.setScale(0.60f);
		preview.setIsTargetTouchEnabled(true);
		preview.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				AppSession.getInstance().getLogin().openPreview(
						mItemBrief.getPreviewId());
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
		});
		preview.addTutorialSprite("bookpreview",
				1, "tutorial/008.png",
				CGPoint.make(0.0f, -100f),
				CGPoint.make(0.0f, 1.0f));
		trans_bg.addChild(preview);
		
	
		// Borrow mode changes only the download button's image; its position and scale stay the
		// same.
		if (AppSession.getInstance().isBorrowMode()) {
			downloadBook = ClickableSprite
					.sprite("bookcity/borrowdownloadbtn.png");
			downloadBook.setPosition(160, 285);
			downloadBook.setScale(1.23f);
		} else {
			downloadBook = ClickableSprite
					.sprite("bookcity/btn_download.png");
			downloadBook.setPosition(160, 285);
			downloadBook.setScale(1.23f);
		}
		downloadBook.setTag(DOWNLOADBOOK_SPRITE);
		//新增購買btn
		mBuyBook = ClickableSprite.sprite("bookcity/buy-01.png");
		mBuyBook.setPosition(160, 285);
		mBuyBook.setScale(0.60f);
		mBuyBook.setTag(BUYBOOK_SPRITE);
		
		//判斷是否為訪客帳號
		int status = 0;
		String loginUserIDString = AppSession.getInstance().loginData.account;
		
		String bookidString = AppSession.getInstance().currentBookId;
		List<String> guestBookIdList = GuestIdList.getIds();
		//訪客帳號只能下載清單內的書，其餘的書顯示購買按鈕
		if ( loginUserIDString.equals("funparkguest") ){		
			for(String idString : guestBookIdList){		
				if (bookidString.equals(idString)){
					Logger.log("status=1");
					status = 1;
					break;
				}else{
					status = 2;
				}			
			}
		}
		switch(status){
		case 0:
		case 1:
			Logger.log("case 1");
			// Statuses 0 and 1 add the download button. Status 2 adds only the buy button, so
			// downloadBook is never attached to the overlay, although updateBookStatusInfo still
			// toggles its visibility.
			downloadBook.setIsTargetTouchEnabled(true);
			downloadBook.setClickListener(new ClickableSprite.ClickListener() {
				@Override
				public void onCancel() {
				}

				@Override
				public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
					// The button is hidden and a status text is shown before the DownloadTask is
					// queued with this layer and the current book id.
					downloadBook.setVisible(false);

					String bookIdString = AppSession.getInstance().currentBookId;
									
					changeDownloadMsg("\u6e96\u5099\u4e2d...");
					DownloadManager.enqueue(
							new DownloadTask(BookcityBookbriefLayer.this,
									bookIdString));
					return true;
				}

				@Override
				public boolean onClick(ClickableSprite sprite) {
					return true;
				}
			});	
			trans_bg.addChild(downloadBook);
			break;
		case 2:
			// The buy button acts in onClick, not onTouch. It adds a full-screen web view for
			// BackupUrlProvider.buyUrl directly to the layer, above the overlay.
			mBuyBook.setIsTargetTouchEnabled(true);
			mBuyBook.setClickListener(new ClickableSprite.ClickListener(){
				@Override
				public void onCancel() {
				}
				@Override
				public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
					return true;
				}
				@Override
				public boolean onClick(ClickableSprite sprite) {
					SFAndroidViewSprite webSprite = new SFAndroidViewSprite(
							ccColor4B.ccc4(0, 0, 0, 0),
							AppSession.getInstance().getScreenSize());
					webSprite.setAutoHideEnabled(true);
					webSprite.addWebView(BackupUrlProvider.buyUrl);
					addChild(webSprite);
					return true;
				}
			});
			trans_bg.addChild(mBuyBook);
			break;
		}
		
		mReadBook = ClickableSprite
				.sprite("bookcity/btn_read.png");
		mReadBook.setPosition(160, 285);
		mReadBook.setScale(1.23f);
		mReadBook.setTag(READBOOK_SPRITE);
		mReadBook.setIsTargetTouchEnabled(true);
		mReadBook.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				// When the choice layer is one of the four listed types, the scene is first
				// switched according to the brief's category, or music or a movie is played. The
				// branch below then runs in every case: it opens the local book file if one is
				// found, or sends a ReadEvent to the choice layer. With no choice layer, it goes
				// back.
				ASBookChoiceLayer node = getBookChoiceLayer();
				
				if (node instanceof BorrowBookLayer
						|| node instanceof SFMyBooksLayer
						|| node instanceof MonthRecommendLayer
						|| node instanceof TopRankLayer) {
					if (Contents.Category.STORY.value().equals(
							mItemBrief.getCategory())
							|| Contents.Category.OPEN711.value().equals(
									mItemBrief.getCategory())) {
						CCDirector.sharedDirector().replaceScene(
								CCSlideInRTransition.transition(0.5f,
										StoryPreviewLayer.scene()));
					} else if (Contents.Category.ENGLISH.value().equals(
							mItemBrief.getCategory())) {
						CCDirector.sharedDirector().replaceScene(
								CCSlideInRTransition.transition(0.5f,
										EnglishLevelLayer.scene()));
					} else if (Contents.Category.STUDY.value().equals(
							mItemBrief.getCategory())) {
						CCDirector.sharedDirector().replaceScene(
								CCSlideInRTransition.transition(0.5f,
										StudyLevelLayer.scene()));
					} else if (Contents.Category.MAGAZINE.value().equals(
							mItemBrief.getCategory())) {
						CCDirector.sharedDirector().replaceScene(
								CCSlideInRTransition.transition(0.5f,
										MagazinePreviewLayer.scene()));
					} else if (Contents.Category.MUSIC.value().equals(
							mItemBrief.getCategory())) {
						// show music list
						AppSession.getInstance().getLogin().playMusic();
					} else if (Contents.Category.MOVIE.value().equals(
							mItemBrief.getCategory())) {
						AppSession.getInstance().getLogin().playMovie();
					}else if (Contents.Category.POEM.value().equals(
							mItemBrief.getCategory())) {
						CCDirector.sharedDirector()
						.replaceScene(
								CCSlideInRTransition.transition(
										0.5f,
										PoemPreviewLayer.scene()));
					}
				}

				// The ReadEvent path hides the bar, stops music and refreshes the session before
				// handing the event to the choice layer.
				if (node != null ) {
					if (ImageLoader.findFile(ImageLoader.getFile(mItemBrief.getId())) != null
							) {
						File epub = ImageLoader.findFile(ImageLoader
										.getFile(mItemBrief.getId()));
						AppSession.getInstance().getLogin().openBook(epub,
								mItemBrief.getCategory());
					} else {
						ReadEvent readEvent = new ReadEvent();
						
						setProgressBarVisible(false);
						AppSession.getInstance().getLogin()
								.stopMusic();
						AppSession.getInstance().refresh();
						node.handleEvent(readEvent);
					}

				} else {
					goBack();
				}
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
		});
		// The read button starts hidden, and z-order 10 puts it above overlay children added with
		// the default order.
		mReadBook.setVisible(false);
		trans_bg.addChild(mReadBook, 10);

		// Must come after all three buttons are created, since updateBookStatusInfo does nothing
		// until they exist.
		updateBookStatusInfo(AppSession.getInstance().currentBookId);
		
		call_showWebAndScrollView();
	}

	/**
	 * 建立產品簡介的捲動區與評分星等
	 */
	public void call_showWebAndScrollView() {
		// brief contents-------------
		CCSprite contentLable = LabelFactory.createLabel(
				getBriefDescription(), CGSize.make(680, 0),
				CCLabel.TextAlignment.LEFT);
		contentLable.setColor(ccColor3B.ccBLACK);
		contentLable.setPosition(CGPoint.make(0, 0));

		ScrollLayer scrollLayer = new ScrollLayer(CGSize.make(680,
				500));
		scrollLayer.scrollDirection = 2;

		scrollLayer.setContentSize(contentLable.getTextureRect().size);
		scrollLayer.setViewSize(CGSize.make(680, 500));
		scrollLayer.addChild(contentLable);
		scrollLayer.setPosition(310, 65);
		// The starting offset is minus the label's full texture height.
		CGPoint currentOffset = CGPoint.make(0,
				-contentLable.getTextureRect().size.height);

		scrollLayer.setContentOffset(currentOffset, false);
		trans_bg.addChild(scrollLayer);

		// 顯示分星 star start
		CCSprite starSprite;
		// Five star slots sit 50 apart starting at x = 65, and the first bookStars of them get the
		// yellow texture. For example, "3\r\n" becomes 3, giving yellow at x 65, 115 and 165 and
		// black at 215 and 265. A non-numeric value throws NumberFormatException.
		int starCount = 5;

		for (int i = 0; i < starCount; i++) {
			String starsStr = mItemBrief.getStars();
			String strRegex = "[\r\n]";
			starsStr = starsStr.replaceAll(strRegex, "");
			int bookStars = Integer.parseInt(starsStr);

			starSprite = new ClickableSprite(
					"bookcity/star_black.png");
			starSprite.setScale(0.3f);
			starSprite.setPosition(65 + (i * 50), 410);
			if (i < bookStars) {
				starSprite.setTexture(CCTextureCache.sharedTextureCache()
						.addImage("bookcity/star_yellow.png"));
				starSprite.setScale(0.3f);
			}
			trans_bg.addChild(starSprite);

		}
		// star end
	}
	
	
	
	public String getBriefDescription() {
		// The five book categories share theme, age, author, publisher and date. Story, learning
		// and english add an illustrator, story and magazine add a language, and every one of them
		// except english adds an ISBN. Multimedia and music use their own fields, and any other
		// category gets only the closing description section that every result ends with.
		StringBuilder content = new StringBuilder("");
		if (mItemBrief.getCategory().equals("story")
				|| mItemBrief.getCategory().equals("magazine")
				|| mItemBrief.getCategory().equals("learning")
				|| mItemBrief.getCategory().equals("english")
				|| mItemBrief.getCategory().equals("poems"))
		{
			content.append("\n\u5b78\u7fd2\u4e3b\u984c :");
			content.append(mItemBrief.getTheme());
			content.append("\n\u9069\u5408\u5e74\u9f61 :");
			content.append(mItemBrief.getAge());
					content.append("\n\u4f5c\u8005 : ");
			content.append(mItemBrief.getAuthor());
			if (mItemBrief.getCategory().equals("story")
				|| mItemBrief.getCategory().equals("learning")
				|| mItemBrief.getCategory().equals("english"))
			{
				content.append("\n\u7e6a\u8005 : ");
				content.append(mItemBrief.getIllustrator());
			}
			content.append("\n\u51fa\u7248\u793e : ");
			content.append(mItemBrief.getPublisher());
					content.append("\n\u51fa\u7248\u65e5\u671f : ");
			content.append(mItemBrief.getPublishDate());
			if (mItemBrief.getCategory().equals("story")
				|| mItemBrief.getCategory().equals("magazine"))
			{
				content.append("\n\u8a9e\u8a00 : ");
				content.append(mItemBrief.getLanguage());
			}
			if (!mItemBrief.getCategory().equals("english"))
			{	
				content.append("\nISBN :");
				content.append(mItemBrief.getIsbn());
			}
		} else if (mItemBrief.getCategory().equals(
				"multimedia")) {

			content.append("\n\u5b78\u7fd2\u4e3b\u984c :");
			content.append(mItemBrief.getTheme());
			content.append("\n\u9069\u5408\u5e74\u9f61 :");
			content.append(mItemBrief.getAge());
			content.append("\n\u767c\u97f3 : ");
			content.append(mItemBrief.getPronunciation());
					content.append("\n\u5b57\u5e55 : ");
			content.append(mItemBrief.getSubtitles());
			content.append("\n\u767c\u884c\u516c\u53f8 : ");
			content.append(mItemBrief.getPublisher());
			content.append("\n\u767c\u884c\u65e5\u671f : ");
			content.append(mItemBrief.getPublishDate());
		} else if (mItemBrief.getCategory().equals("music")) {

			content.append("\n\u5b78\u7fd2\u4e3b\u984c :");
			content.append(mItemBrief.getTheme());
			content.append("\n\u9069\u5408\u5e74\u9f61 :");
			content.append(mItemBrief.getAge());
			content.append("\n\u767c\u97f3 : ");
			content.append(mItemBrief.getPronunciation());							
			content.append("\n\u767c\u884c\u516c\u53f8 : ");
			content.append(mItemBrief.getPublisher());
			content.append("\n\u767c\u884c\u65e5\u671f : ");
			content.append(mItemBrief.getPublishDate());
		}

		content.append("\n\u8a73\u7d30\u5167\u5bb9 : \n");
		content.append(mItemBrief.getDescription());

		return content.toString();
	}	
	
	private void loadBriefThumb() {
		// Called both when the thumbnail is already cached and when AdThumbStep reports the thumb
		// key. A missing bitmap shows the placeholder at (160, 580) instead of (160, 540).
		Logger.log("loadBriefThumb.." + mItemBrief.getThumbKey());

		if (ImageLoader.loadBitmap(mItemBrief
				.getThumbKey()) != null) {
			CCSprite briefCover = ClickableSprite.spriteWithBitmapKey(
					ImageLoader.loadBitmap(mItemBrief
							.getThumbKey()),
					"BriefThumb_" + mItemBrief.getId());
			briefCover.setPosition(160, 540);
			trans_bg.addChild(briefCover);
		} else {
			ClickableSprite notFoundCover = ClickableSprite.sprite("total/book_cover_not_found.png"); notFoundCover.setPosition(160, 580);
			trans_bg.addChild(notFoundCover);
		}
	}	
	
	/**
	 * The sprite is built from the preview file's directory and name and scaled 1.25. Nothing is
	 * added when the file is missing.
	 */
	public void loadPreviewThumb(String bookIdString) {
		File imageFile = new File(ImageLoader.getBookDir(),
				bookIdString + "/preview");
		if (imageFile.exists()) {
			CCSprite previewCover = ClickableSprite.sprite(
					imageFile.getParent(), imageFile.getName());
			previewCover.setPosition(160, 540);
			previewCover.setScale(1.25f);
			trans_bg.addChild(previewCover);
		}
	}

	/**
	 * 返回上一個場景
	 */
	private void goBack() {
		// Stops music, hides the bar and clears the status text before sliding back to
		// AppSession's previous scene.
		AppSession.getInstance().getLogin().stopMusic();
		setProgressBarVisible(false);
		clearDownloadMsg();
		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f, AppSession.getInstance()
						.getPreviousScene()));
	}	
	
	void changeDownloadMsg(String message) {
		Logger.log("changeDownloadMsg..");
		// Only the first call creates and attaches the label; later calls reuse it and only change
		// its text.
		if (downloadMsg == null) {
			downloadMsg = CCLabel.makeLabel(message, "Normal", 25);
			trans_bg.addChild(downloadMsg);
		}
		downloadMsg.setPosition(160, 285);
		downloadMsg.setColor(ccColor3B.ccBLACK);
		downloadMsg.setString(message);
	}

	void clearDownloadMsg() {
		if (downloadMsg != null) {
			downloadMsg.removeFromParentAndCleanup(true);
			downloadMsg = null;
		}
	}
	
	/**
	 * Passing true creates the bar if it is missing. Passing false before any bar exists does
	 * nothing.
	 */
	private void setProgressBarVisible(boolean s) {
		if (s == true) {
			getProgressTimer();
		}
		if (mProgressBorder != null) {
			mProgressBorder.setVisible(s);
		}
	}	
	
	/**
	 * 取得進度條
	 */
	private CCProgressTimer getProgressTimer() {
		// The border is added at z-order 1 at (160, 540), the same spot as the cover.
		if (mProgressTimer == null) {
			mProgressBorder = CCSprite.sprite("progressbarborder.png");
			mProgressBorder.setPosition(160, 540);
			trans_bg.addChild(mProgressBorder, 1);
			mProgressTimer = CCProgressTimer.progress("progressbar.png");
			mProgressTimer.setType(2);
			mProgressTimer.setAnchorPoint(0, 0);
			mProgressBorder.addChild(mProgressTimer);
		}
		return mProgressTimer;
	}	
	
	/**
	 * Static entry point for the callback scheduled after SHOW_ALERT_MESSAGE. It resolves the book
	 * id with the same brief-or-session fallback before refreshing.
	 */
	public static void refreshStatusAfterAlert(
			BookcityBookbriefLayer layer, float delta) {
		String bookIdString = layer.mItemBrief != null ? layer.mItemBrief.getId()
				: AppSession.getInstance().currentBookId;
		layer.updateBookStatusInfo(bookIdString);
		
		Logger.log("showAlertMessage-bookIDString--"+bookIdString);
	}
	
	/**
	 * Static entry point for the runnable posted from the MessageEvent branch.
	 */
	public static void forwardDownloadMsg(BookcityBookbriefLayer layer, String messgae) {
		layer.changeDownloadMsg(messgae);
	}
	
	/**
	 * Shared by the book thumbnail and both ad downloads. afterExecute routes on the result key:
	 * the brief's thumb key loads the cover, and each ad key places its sprite only while the
	 * matching ad list is still non-empty.
	 */
	final class AdThumbStep extends ThumbStep {
		public AdThumbStep(String coverUrlString, String keyString) {
			super(coverUrlString, keyString);
		}

		@Override
		public void afterExecute(String result) throws Exception {
			if (result.compareTo(mItemBrief.getThumbKey()) == 0) {
				loadBriefThumb();
			}

			if (AppSession.getInstance().adList != null
					&& AppSession.getInstance().adList.size() > 0) {
				String aString = "KwordsAD/kwordsAD";
				if (result.compareTo(aString) == 0) {
					ClickableSprite kwordsSprite;

					if (ImageLoader.loadBitmap(aString) != null) {
						kwordsSprite = ClickableSprite.spriteWithBitmapKey(
								ImageLoader.loadBitmap(aString),
								"kwordsAD");
					kwordsSprite.setPosition(647, 660);
					kwordsSprite.setTag(GO_KEWORDS_SPRITE);
					kwordsSprite.setIsTouchEnabled(true);
					kwordsSprite
							.setClickListener(new KwordsAdClickListener());
					trans_bg.addChild(kwordsSprite);
					} else {									
						kwordsSprite = new ClickableSprite(
								"total/book_cover_not_found.png");
						kwordsSprite.setPosition(650, 660);
						kwordsSprite.setTag(GO_KEWORDS_SPRITE);
						kwordsSprite.setIsTouchEnabled(true);
						trans_bg.addChild(kwordsSprite);
					}
				}
			}
			if (AppSession.getInstance().padAdList != null && AppSession.getInstance().padAdList.size() > 0) {
				String padKey = "PadAD/padAD";
				if (result.compareTo(padKey) == 0) {
					ClickableSprite padAdSprite;
					// Both outcomes for the pad ad get the same tag, touch setting and shared
					// listener; only the texture source differs.
					if (ImageLoader.loadBitmap(padKey) != null) {
						padAdSprite = ClickableSprite.spriteWithBitmapKey(
								ImageLoader.loadBitmap(padKey),
								"padAD");
						padAdSprite.setPosition(153f, 238f);
						padAdSprite.setTag(GO_PAD_SPRITE);
						padAdSprite.setIsTouchEnabled(true);
						padAdSprite.setClickListener(mGoPadSpriteClickListener);
						trans_bg.addChild(padAdSprite);
					} else {
						padAdSprite = new ClickableSprite("total/book_cover_not_found.png");
						padAdSprite.setPosition(153f, 238f);
						padAdSprite.setTag(GO_PAD_SPRITE);
						padAdSprite.setIsTouchEnabled(true);
						padAdSprite.setClickListener(mGoPadSpriteClickListener);
						trans_bg.addChild(padAdSprite);
					}
				}
			}
		}
	}	
}
