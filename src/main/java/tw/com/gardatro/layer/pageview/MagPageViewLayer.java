/*
 * A magazine page view that adds a toolbar and a drawing overlay to the base page layer. Its
 * onClick toggles between drawing and paging: in drawing mode the overlay takes touches and the
 * page sprite's swipes are off, and leaving that mode saves the strokes onto the current Page. It
 * also records the book as read in the AlreadyReadBook table, writes bookmark rows for the current
 * page, and logs a usage record when the reader leaves. Toolbar callbacks reach it through
 * ASMagazineToolBarHandler.
 */
package tw.com.gardatro.layer.pageview;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import j7.AppSession;

import n7.FlowRequest;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGSize;

import q7.DownloadManager;

import r7.ContentUsageRecord;

import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.layer.Magazine.MagazinePreviewLayer;
import tw.com.gardatro.layer.ToolBar.ASMagazineToolBar;
import tw.com.gardatro.layer.ToolBar.ASMagazineToolBarHandler;
import tw.com.gardatro.layer.TouchPaintSprite;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;
import v7.Page;

public class MagPageViewLayer extends PageViewLayer implements ASMagazineToolBarHandler{

	/**
	 * Tag of the drawing overlay among this layer's children.
	 */
	private static final int K_MAG_PAGE_VIEW_LAYER_TOUCH_SPRITE = 2310001;
	
	/**
	 * Click id that toggles drawing mode in onClick.
	 */
	private static final int K_MAG_PAVE_VIEW_LAYER_BUTTON_LINE = 230010;
	
	public MagPageViewLayer() 
	{
		super();
		// Registers the layer as a touch delegate, which onExit removes again.
		setIsTouchEnabled(true);
	}
	
	public static CCScene scene() {
		CCScene s = CCScene.node();
		CCNode l = new MagPageViewLayer();
		l.setTag(9527);
		s.addChild(l);
		return s;
	}
	
	
	protected boolean finishReading() {
		beforeExit();
		// the reading's time, uploaded with the book's other records by the BookFlowStep below
		onContentUsageLog();
		
		CCDirector
				.sharedDirector()
				.replaceScene( 
						CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()) );
		

		DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
		AppSession.getInstance().putBoolean("isFromPageView", true);
		return true;
	}
	
	/**
	 * Logs usage first, then runs the base exit steps, which stop actions, block clicks and queue
	 * a BookFlowStep for the book.
	 */
	public void goPreviousLayer() {
		onContentUsageLog();
		super.goPreviousLayer();
		AppSession.getInstance().getBook();
		AppSession.getInstance().putBoolean("isFromPageView", true);
		CCDirector
			.sharedDirector()
			.replaceScene(
					CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getPreviousScene()) );
		CCDirector
			.sharedDirector()
			.replaceScene(
					CCSlideInRTransition.transition(0.5f, MagazinePreviewLayer.scene() ) );
	}
	
	/**
	 * Overlay that holds the strokes drawn on the current page; it is rebuilt on every onEnter, so
	 * each page layer has its own.
	 */
	private TouchPaintSprite mTouchPaintSprite = null;
	
	/**
	 * True while the overlay, not the page sprite, receives touches.
	 */
	private boolean bTouchPaintMode = false;
	
	public void onEnter() 
	{
		super.onEnter();
		
		CGSize size = CCDirector.sharedDirector().displaySize();
		
		// Records in the session that this layer is the one showing.
		AppSession.getInstance().putString("Current_layer", "MagPageViewLayer");
		
		Book b = AppSession.getInstance().getBook();
		// The page sprite that the base constructor added under tag 1005001.
		CCSprite bg = (CCSprite) getChildByTag(1005001);
		
		ASMagazineToolBar mToolBar = new ASMagazineToolBar(false, false);
		mToolBar.setHandler(this);
		mToolBar.setPosition(515, -10);
		// Attached to the page sprite at a z-order above the back button's 10000, so the toolbar
		// draws over it and moves with the page.
		bg.addChild(mToolBar, 9999998);
		
		mTouchPaintSprite = new TouchPaintSprite("total/empty_bg_1280_752.png");
		mTouchPaintSprite.setPosition(size.width/2.0f, size.height/2.0f);
		addChild(mTouchPaintSprite, 9, K_MAG_PAGE_VIEW_LAYER_TOUCH_SPRITE);
		
		// The overlay starts passive; only the line button turns drawing on.
		mTouchPaintSprite.setTouchEnabled(false);
		
		Page p = b.getPage( b.getCurrentPageIndex() );
		// Restores the strokes saved earlier on this page, so drawings survive turning away and
		// back.
		mTouchPaintSprite.loadLines(p);
		
		bTouchPaintMode = false;
		
		// Hides the back button after 10 seconds unless something reschedules the timer.
		schedule(backInvisiableCb, 10.0f);
	}
	
	@Override
	public void onClick(CCSprite sprite, int id) 
	{
		// Clicks are ignored while a page change or exit is in progress.
		if(!mCanClick)
			return;

		if(id == K_MAG_PAVE_VIEW_LAYER_BUTTON_LINE){
			
			ClickableSprite q = (ClickableSprite)this.getChildByTag(1005001);
			
			// Leaving drawing mode: saves the strokes onto the current Page before touch goes back
			// to the page sprite.
			if(bTouchPaintMode){
				Book b = (Book) AppSession.getInstance().getBook();
				Page p = b.getPage( b.getCurrentPageIndex() );
				
				mTouchPaintSprite.saveLines(p);
				mTouchPaintSprite.setTouchEnabled(false);
				
				q.setIsTouchEnabled(true);
				q.setCanSwipe(true);
				bTouchPaintMode = false;
			}
			else {
				// Entering drawing mode: the page sprite loses touch and swipe, so strokes cannot
				// turn the page.
				mTouchPaintSprite.setTouchEnabled(true);
				q.setIsTouchEnabled(false);
				q.setCanSwipe(false);
				bTouchPaintMode = true;
			}
		}
		else{
			// Every other id goes to the base handling of touch areas, hotspots and images.
			super.onClick(sprite, id);
		}
	}
	
	public void onEnterTransitionDidFinish() 
	{
		super.onEnterTransitionDidFinish();
		
		// Key of the read record: account, sub-account logon id and current book id, in the column
		// order used below.
		String[] s = {
				AppSession.getInstance().loginData.account,
				AppSession.getInstance().getString("_sub_user_logon_id_"),
				AppSession.getInstance().currentBookId};
		
		SQLiteDatabase db = AppSession.getInstance().database;
		
		Cursor cursor = db.query("AlreadyReadBook", new String[] { "accountID",
				"subAccountID", "bookID" }, "accountID=? and subAccountID=? and bookID=?",
				s, null, null, null);
		// moveToFirst returns false when no row matches, so the book is inserted only once per
		// account, sub-account and book.
		boolean isEmpty = !cursor.moveToFirst();
		// The cursor is closed before the insert, which does not need it.
		cursor.close();
		
		if(isEmpty){
		
			ContentValues args = new ContentValues();
			
			args.put("accountID", s[0]);
			args.put("subAccountID", s[1]);
			args.put("bookID", s[2]);
			AppSession.getInstance().database.insert("AlreadyReadBook", null, args);
		}
	}
	
	public void onExit() {
		
		// Undoes the delegate registration made by setIsTouchEnabled(true) in the constructor.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}
	
	/**
	 * The four toolbar show and hide callbacks need no action here.
	 */
	@Override
	public void onToolBarShow() {
	}
	
	@Override
	public void onToolBarHide() {
	}
	
	@Override
	public void onSubMenuShow() {
	}
	
	@Override
	public void onSubMenuHide() {
	}
	
	@Override
	public void onAddBookmark() 
	{
		// The main and sub user ids, together with the book id and page, are the same four values
		// that onDeleteBookmark matches on.
		String mainUserId = AppSession.getInstance().loginData.account;
		
		String subUserId = AppSession.getInstance().getString(
				"_sub_user_logon_id_");
		
		Book book = AppSession.getInstance().getBook();
		
		android.content.ContentValues values = new android.content.ContentValues();
		
		values.put("main_id", mainUserId);
		
	    values.put("sub_id", subUserId);
		
		values.put("book_id", book.getBookId());
		
		// The page is stored as the zero-based index text, so the third page is saved as "2".
		values.put("page", String.valueOf(book.getCurrentPageIndex()));
		
		// The row is inserted without first checking for an existing bookmark.
		AppSession.getInstance().database.insert("MyBookmarkMagazine", null, values);
	}
	  
	@Override
	public void onDeleteBookmark() 
	{
		String mainUserId = AppSession.getInstance().loginData.account;
		
		String subUserId = AppSession.getInstance().getString(
				"_sub_user_logon_id_");
		
		Book book = AppSession.getInstance().getBook();
		
		String[] whereArgs = {
				mainUserId,
				subUserId,
				book.getBookId(),
				String.valueOf(book.getCurrentPageIndex())
		};
		
		// Removes every row matching all four values, which is the bookmark of the page now shown.
		AppSession.getInstance().database.delete("MyBookmarkMagazine", "main_id = ? and sub_id = ? and book_id = ? and page = ?", whereArgs);
	}
	
	@Override
	public void onFastPagingHidden() {
		// The base onClick and onSwipe ignore page input while this flag is true.
		bFastPagingBlocker = false;
	}
	
	@Override
	public void onFastPagingShow() {
		bFastPagingBlocker = true;
	}
	
	@Override
	public void onBackButtonVisible() {
		mGoBack.setVisible(true);
		// Unscheduling first leaves only one pending hide, so the button stays visible a full 10
		// seconds after the latest call.
		unschedule(backInvisiableCb);
		schedule(backInvisiableCb, 10.0f);
	}
	
	@Override
	public void onContentUsageLog () {
		// The start time is read from the session under ContentUsageLogStartTime, and the end time
		// is the current moment from getEndTime.
		DownloadManager.recordUsage(new ContentUsageRecord(
				AppSession.getInstance().getString("_sub_user_logon_id_"), 
				AppSession.getInstance().getString("ContentUsageLogStartTime"), 
				getEndTime(), 
				AppSession.getInstance().currentBookId));
	}
}
