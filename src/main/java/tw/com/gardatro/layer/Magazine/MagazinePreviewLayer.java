/*
 * Preview screen for the current magazine. The constructor sets the looked-up book as the
 * session's book and builds the background, title, back button, a tappable cover and the toolbar.
 * Tapping the cover stores a start timestamp and opens the magazine page view at page 0. On entry
 * it queues an attachment check when no list exists for the book, and alert events refresh the
 * toolbar's brain icon. After the transition, if the session marks a return from a page view, it
 * inserts a bookBabycoin row and sets "read123" and "readFinishUid"; leaving clears that mark.
 */
package tw.com.gardatro.layer.Magazine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;

import j7.AppSession;

import java.io.File;
import java.util.Calendar;

import event.AlertEvent;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import q7.DownloadManager;

import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.RunningObjectUIListener;
import tw.com.gardatro.layer.ToolBar.ASMagazineToolBar;
import tw.com.gardatro.layer.ToolBar.ASMagazineToolBarHandler;
import tw.com.gardatro.layer.pageview.MagPageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;

import b8.Logger;

import request.AttachmentCheckRequest;

import t7.AttachmentList;

public class MagazinePreviewLayer extends ASRunScenesListener implements ASMagazineToolBarHandler, RunningObjectUIListener {

	private static final int BACK_SPRITE = 0;
	
	/**
	 * Runs before the constructor body, so the book is fetched once per layer; it is null for an
	 * unknown id, which the constructor and onEnterTransitionDidFinish check.
	 */
	Book book = Book.findById(AppSession.getInstance().currentBookId);

	ClickableSprite background01;
	ASMagazineToolBar toolbar;
	
	/**
	 * Zero-pads to two digits: 7 gives "07" and 12 stays "12"; longer values pass through
	 * unchanged.
	 */
	private String format(int i) {
		String temp = i + "";
		if (temp.length() == 1){
			return "0" + temp;
		}
		return temp;
	}
	


	/**
	 * 取得場景
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCNode layer = new MagazinePreviewLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}
	
	private void setStartTime(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		
		// Calendar.MONTH is zero-based, hence the +1, so month index 2 becomes "03"; after the
		// year, each field is two digits, in month, day, hour, minute, second order.
		String readStartTime = year + format(month+1) + format(day) + format(hour) + format(minute) + format(second);
		AppSession.getInstance().putString("ContentUsageLogStartTime", readStartTime);
	}
	
	public MagazinePreviewLayer(){
		AppSession.getInstance().setCurrentBook(book);
		CCSprite bg = new ClickableSprite("magazine/magazin_bg.jpg");
		bg.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		this.addChild(bg);
		
		// Transparent 1024x768 container centered on screen; the title, back button, cover and
		// toolbar are its children, which is why the submenu callbacks look up the cover by tag 13
		// here.
		background01 = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
		background01.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		this.addChild(background01);
		
		ClickableSprite title = new ClickableSprite("magazine/cloudname-magazine.png");
		title.setPosition(CGPoint.ccp(512, 723));
		title.setTag(3);
		background01.addChild(title);
		
		ClickableSprite back = new ClickableSprite("total/back.png");
		back.setPosition(CGPoint.ccp(48, 723));		
		back.setTag(BACK_SPRITE);
		back.setIsTouchEnabled(true);
		back.setClickListener(new BackClickListener());
		background01.addChild(back);
		
		// Without a book, only the background, title and back button are shown; no cover or
		// toolbar is added.
		if(this.book == null){
			Logger.error("get book[id]:" + AppSession.getInstance().currentBookId + " error!!");
			return;
		}
		
		File coverImg = book.getCoverFile();
		ClickableSprite cover = ClickableSprite.sprite(coverImg.getParent(), coverImg.getName());
		cover.setPosition(490, 425);
		cover.setTag(13);
		cover.setIsTouchEnabled(true);
		cover.setClickListener(new ClickableSprite.ClickListener(){
			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}
			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
				setStartTime();
				// The page view opens at the first page of the session's book.
				AppSession.getInstance().getBook().setCurrentPage(0);
				CCDirector.sharedDirector().replaceScene(MagPageViewLayer.scene());
				return true;
			}
			@Override
			public void onCancel() {
			}
			
		});
		background01.addChild(cover);
		// Z-order 10 draws it above the cover.
		toolbar = new ASMagazineToolBar(true, true);
		toolbar.setHandler(this);
		toolbar.setPosition(512, 69);
		background01.addChild(toolbar, 10);
	}
	
	@Override
	public void handleEvent(Object from, Object... args) {
		if(from instanceof AlertEvent)
		{
			toolbar.updateBrainIcon();
		}
	}
	
	
	@Override
	public void onEnter() {
		super.onEnter();
		AppSession.getInstance().putString("Current_layer", "MagazinePreviewLayer");
		// Pending downloads are cancelled and a check queued only when no attachment list exists
		// for the current book; this layer is passed to the request.
		if(!AttachmentList.exists(AppSession.getInstance().currentBookId))
		{
			DownloadManager.cancelAll();
			DownloadManager.enqueue(new AttachmentCheckRequest(MagazinePreviewLayer.this, AppSession.getInstance().currentBookId));	
		}
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		if(this.book == null){
			return;
		}
		
		String uid = AppSession.getInstance().loginData.account;
		String subUid = AppSession.getInstance().getString("_sub_user_logon_id_");
		SQLiteDatabase db = AppSession.getInstance().database;
		String table = "bookBabycoin";
		String[] columns = {"accountID","subAccountID","bookID"};
		String selection = "accountID=? and subAccountID=? and bookID=?";
		String[] selectionArgs = {uid, subUid, book.getBookId()};
		
		Cursor cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();
		cursor.close();
		
		// onExit resets isFromPageView, so this insert runs at most once per entry. "read123" is
		// the flag MagazineLayer checks to show its guide and hide its search bar.
		if (AppSession.getInstance().getBoolean("isFromPageView")){ //準備使用BabyCoins
			ContentValues values = new ContentValues();
			values.put("accountID", uid);
			values.put("subAccountID", subUid);
			values.put("bookID", book.getBookId());
			AppSession.getInstance().database.insert(table, null, values);
			AppSession.getInstance().putBoolean("read123", true);
			AppSession.getInstance().putString("readFinishUid", book.getBookId());
		}
	}
	

	@Override
	public void beforeExit() {

	}

	@Override
	public void onSubMenuShow() {
		// Disabling the cover while the submenu is open keeps taps from opening the page view;
		// onSubMenuHide re-enables it.
		ClickableSprite cover = (ClickableSprite)background01.getChildByTag(13);
		cover.setIsTouchEnabled(false);
	}

	@Override
	public void onSubMenuHide() {
		ClickableSprite cover = (ClickableSprite)background01.getChildByTag(13);
		cover.setIsTouchEnabled(true);
	}
	
	@Override
	public void onToolBarHide() {

	}

	@Override
	public void onContentUsageLog() {

	}

	@Override
	public void onAddBookmark() {

	}

	@Override
	public void onDeleteBookmark() {

	}

	@Override
	public void onFastPagingShow() {

	}

	@Override
	public void onFastPagingHidden() {

	}

	@Override
	public void onToolBarShow() {

	}
	
	@Override
	public void onExit(){
		super.onExit();
		AppSession.getInstance().putBoolean("isFromPageView", false);
	}

	@Override
	public void onBackButtonVisible() {
	
	}
	
}
