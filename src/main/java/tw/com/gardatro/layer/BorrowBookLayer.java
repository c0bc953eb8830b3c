/*
 * Shows the signed-in account's borrowed books in a paged bookcase filled from the local database,
 * and queues background flow requests that load each sub-account's books. Two full-screen toolbars
 * swap places for normal and delete mode. The session flag "ISDELPRESS" and the session's
 * selectedBooks list are shared state: the borrow-mode button sets the flag, clickBook and the
 * adapter read both, and dismissDelbar clears both. A book click either toggles its selection
 * mark, opens a scene chosen by category, queues a status request, or moves to the book brief
 * scene. handleEvent turns download progress, alert and status-check events into progress-timer
 * updates, reload flags or navigation.
 */
package tw.com.gardatro.layer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;

import j7.AppSession;

import java.io.File;
import java.util.List;
import java.util.Map;

import b8.ImageLoader;
import b8.Logger;
import b8.NetworkUtil;

import guest.GuestIdList;

import event.AlertEvent;
import event.DownloadProgressEvent;
import event.MessageEvent;
import event.ReadEvent;

import task.BookStatusRequest;
import n7.DownloadProgress;
import n7.FlowRequest;
import task.Task;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.actions.interval.CCProgressTo;
import org.cocos2d.layers.CCLayer;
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

import q7.DownloadManager;

import account.SubAccount;

import tw.com.gardatro.Login;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.flow.step.DeleteBookStep;
import tw.com.gardatro.flow.step.LoadBookStep;
import tw.com.gardatro.flow.step.RefreshBookStep;
import tw.com.gardatro.layer.English.EnglishLevelLayer;
import tw.com.gardatro.layer.Magazine.MagazinePreviewLayer;
import tw.com.gardatro.layer.Story.StoryPreviewLayer;
import tw.com.gardatro.layer.Study.StudyLevelLayer;
import tw.com.gardatro.layer.poem.PoemPreviewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.TextLabelFactory;

import event.EventType;

public class BorrowBookLayer extends ASBookChoiceLayer {
	/**
	 * Transparent full-screen layer holding the back, refresh and borrow-mode buttons; visible
	 * whenever delete mode is off.
	 */
	private ClickableSprite toolbar;
	/**
	 * Same-sized layer holding the delete and done buttons; showDelBar and dismissDelbar keep
	 * exactly one of the two toolbars visible.
	 */
	private ClickableSprite toolbar_del;

	public BorrowBookLayer() {
		hideBack();
		// Builds one FlowRequest with a LoadBookStep per sub-account; with no sub-accounts an
		// empty task is still enqueued. Unlike BorrowBookFlow, no RefreshBookStep is appended
		// here.
		Task<Object> task = new FlowRequest();
		AppSession.getInstance().getString("_user_logon_id_");
		AppSession.getInstance().getString("_user_login_pw_");
		for (SubAccount user : AppSession.getInstance().loginData.subAccounts) {
			task.addStep(new LoadBookStep(user.getId()));
		}
		DownloadManager.enqueue(task);

		// datas is filled before the adapter is installed, so the first layout already counts the
		// database rows.
		prepareData();
		background.setTexture(CCTextureCache.sharedTextureCache()
				.addImage("bookcity/hot_bg.png"));

		// The page is saved before setBookStoreAdapter and restored after it, so the bookcase
		// comes back to the same page once the adapter is swapped in.
		int page = bookcase.getCurrentPage();
		bookcase.setBookStoreAdapter(new MyBookStoreAdapter());

		bookcase.setCurrentPage(page);

		// title
		final CCSprite title = CCLabel.makeLabel("借書卡", CGSize.make(250, 25), CCLabel.TextAlignment.CENTER, "Normal", 29);
		title.setPosition(512, 735);
		title.setColor(ccColor3B.ccWHITE);
		bookcase.addChild(title, "tool");

		// 1024x768 centred at 512,384 covers the whole design screen; alpha 0 makes the layer
		// itself invisible, so only its child buttons show.
		toolbar = ClickableSprite.sprite(ccColor4B.ccc4(0,0,0,0),CGSize.make(1024,768));
		toolbar.setPosition(512,384);
		bookcase.addChild(toolbar, "tool");

		toolbar_del = ClickableSprite.sprite(ccColor4B.ccc4(0,0,0,0),CGSize.make(1024,768));
		toolbar_del.setPosition(512,384);
		toolbar_del.setVisible(false);
		bookcase.addChild(toolbar_del, "tool");

		ClickableSprite borrowBookMode = new ClickableSprite("total/btn_books_borrow.png");
		borrowBookMode.getAddition().put("pressed", 0);
		borrowBookMode.setPosition(924,680);
		borrowBookMode.setIsTargetTouchEnabled(true);
		borrowBookMode.setTouchOpacity(0.6f);
		borrowBookMode.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public boolean onTouch(ClickableSprite ClickableSprite, MotionEvent event) {
				// In online mode with no connection, delete mode cannot be entered, because
				// deletions there also go to the database and the server.
				if(AppSession.getInstance().isOnlineMode() && !NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())){
					AppSession.getInstance().getLogin().showMessage("目前網路無法連線，不允許執行此操作。");
					return true;
				}

				// The flag must be set before showDelBar, which reads it back and leaves both
				// toolbars unchanged if it is missing.
				AppSession.getInstance().putBoolean("ISDELPRESS",true);
				showDelBar();
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite ClickableSprite) {
				return true;
			}
		});
		toolbar.addChild(borrowBookMode);

		ClickableSprite refresh = new ClickableSprite("total/btn_books_refresh.png");
		refresh.getAddition().put("pressed", 0);
		refresh.setPosition(760,680);
		refresh.setIsTargetTouchEnabled(true);
		refresh.setTouchOpacity(0.6f);
		refresh.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public boolean onTouch(ClickableSprite ClickableSprite, MotionEvent event) {
				// Like every button here, the action runs on touch; onClick only returns true.
				BorrowBookFlow();
				((Login)CCDirector.sharedDirector().getActivity()).showToast("更新完成");
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite ClickableSprite) {
				return true;
			}
		});
		toolbar.addChild(refresh);

		ClickableSprite back = ClickableSprite.sprite("total/back.png");
		back.setPosition(CGPoint.ccp(83.5f, 707.5f));
		back.setIsTargetTouchEnabled(true);
		back.setTouchOpacity(0.6f);
		back.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public boolean onTouch(ClickableSprite ClickableSprite, MotionEvent event) {
				back();
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite ClickableSprite) {
				return true;
			}
		});
		toolbar.addChild(back);

		// tool delete
		ClickableSprite delete = new ClickableSprite("total/btn_books_delete02.png");
		delete.setPosition(110.5f,680);
		delete.setIsTargetTouchEnabled(true);
		delete.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public boolean onTouch(ClickableSprite ClickableSprite, MotionEvent event) {
				// Passes the session's own list, so the clear() inside delSelectedBook also
				// empties the shared selection.
				List<String> addition = AppSession.getInstance().selectedBooks;
				delSelectedBook(addition);
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite ClickableSprite) {
				return true;
			}
		});
		toolbar_del.addChild(delete);

		ClickableSprite done = new ClickableSprite("total/btn_books_done.png");
		done.setPosition(924f,680f);
		done.setIsTargetTouchEnabled(true);
		done.setTouchOpacity(.6f);
		done.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public boolean onTouch(ClickableSprite ClickableSprite, MotionEvent event) {
				// Leaving delete mode clears the flag and the selection and redraws the cells,
				// hiding every selection mark.
				dismissDelbar();
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite ClickableSprite) {
				return true;
			}
		});
		toolbar_del.addChild(done);
	}

	/**
	 * Dialog callback whose signature fits DialogInterface.OnClickListener; both arguments are
	 * ignored.
	 */
	private void refreshBorrowBooksWithNotice(DialogInterface dialog, int which) {
		BorrowBookFlow();
		((Login)CCDirector.sharedDirector().getActivity()).showToast("更新完成");
	}

	private static void closeDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Starts the system Wi-Fi picker from the cocos2d host activity; used as the positive button
	 * of the no-network dialog.
	 */
	private static void openWifiSettings2(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
		Activity activity = CCDirector.sharedDirector().getActivity();
		activity.startActivity(intent);
	}

	/**
	 * Wraps a fresh layer in a scene; the constructor already loads data and queues the load task,
	 * so each call repeats that work.
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCLayer node = new BorrowBookLayer();
		node.setTag(9527);
		scene.addChild(node);
		return scene;
	}

	/**
	 * Same per-sub-account load steps as the constructor, with a RefreshBookStep added last, after
	 * every LoadBookStep.
	 */
	public void BorrowBookFlow() {
		Task<Object> task = new FlowRequest();
		AppSession.getInstance().getString("_user_logon_id_");
		AppSession.getInstance().getString("_user_login_pw_");
		for (SubAccount user : AppSession.getInstance().loginData.subAccounts) {
			task.addStep(new LoadBookStep(user.getId()));
		}
		task.addStep(new RefreshBookStep());
		DownloadManager.enqueue(task);
	}

	@Override
	protected void back() {
		// Returns to the session's main scene, sliding in from the left, the opposite of the right
		// slide used for forward navigation.
		CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
	}

	@Override
	protected void clickBook(final ClickableSprite bookSprite, final String book) {
		List<String> idList = GuestIdList.getIds();
		if(AppSession.getInstance().getBoolean("ISDELPRESS")){
			CCNode child = bookSprite.getChildByTag(0);
			if(child.getVisible()){
				child.setVisible(false);
				AppSession.getInstance().selectedBooks.remove(book);
			}else{
				child.setVisible(true);
				AppSession.getInstance().selectedBooks.add(book);
			}
			return;
		}
		// Recorded for every click outside delete mode, including those that end at the brief
		// layer.
		AppSession.getInstance().currentBookId = book;

		// The status checks below run only for a downloaded book with no progress, pending or
		// preparing entry; a download in flight at any of those stages falls through to the brief
		// layer.
		if(ImageLoader.isDownloaded(book)){
			AppSession.getInstance().getLogin().resetViews();
			DownloadProgress dp = DownloadManager.getProgress(book);
			if(dp == null) {
				if (DownloadManager.getPending(book) == null) {
					if (DownloadManager.findPreparing(book) == null) {
						// Login type 1 opens the preview only when the id is in GuestIdList.
						// Example: ids [A, B] and book C: the loop finds no match, control reaches
						// the return below, and nothing opens.
						if(1 == AppSession.getInstance().loginData.loginType){
							for(String tempId : idList){
								if(book.equals(tempId)) {
									goBookPreviewLayer(bookSprite);
									return;
								}
							}
						} else if (AppSession.getInstance().isOnlineMode()) {
							// Online mode hands the layer and the sprite to a BookStatusRequest
							// instead of opening anything directly.
							DownloadManager.enqueue(new BookStatusRequest(this, book, bookSprite));
						} else if (!NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())) {
							goBookPreviewLayer(bookSprite);
						} else {
							if(ImageLoader.checkAvailable(book)) {
								goBookPreviewLayer(bookSprite);
							}
						}
						// This return skips the brief layer in every sub-case, even the ones that
						// open nothing.
						return;
					}
				}
			}
			goBookcityBookbriefLayer();
			Logger.log("goBookcityBookbriefLayer1");
		}else{
			goBookcityBookbriefLayer();
			Logger.log("goBookcityBookbriefLayer3");
		}
	}

	@Override
	protected void delSelectedBook(List<String> idList) {
		if(idList == null || idList.isEmpty()) {
			return;
		}
		boolean isServerMode = AppSession.getInstance().isOnlineMode();
		Task<Object> task = new FlowRequest();
		for (String contentId : idList) {
			ImageLoader.delete(contentId);
			if (isServerMode) {
				DBRunner.shareInstance().deleteContent_assignment(AppSession.getInstance().loginData.account, contentId);
				task.addStep(new DeleteBookStep(contentId));
			}
		}
		if (isServerMode) {
			DownloadManager.enqueue(task);
		}
		idList.clear();
		reload();
	}

	@Override
	protected void dismissDelbar(){
		// The key is removed rather than set to false; showDelBar and the adapter both read it
		// through getBoolean.
		AppSession.getInstance().remove("ISDELPRESS");
		AppSession.getInstance().selectedBooks.clear();
		toolbar_del.setVisible(false);
		toolbar.setVisible(true);
		bookcase.reloadData();
	}

	@Override
	protected void goBookPreviewLayer(final ClickableSprite bookSprite){
		Logger.log("borrow-previewLayer"+bookSprite);
		if (bookSprite == null) {
			return;
		}
		Object cate = bookSprite.getAddition().get("category_id");
		if (cate == null) {
			return;
		}
		String cate_id = (String) cate;
		// Story and OPEN711 share the story preview; music and movie start playback on the Login
		// activity without changing scene; any other category does nothing.
		if (Contents.Category.STORY.value().equals(cate_id) || Contents.Category.OPEN711.value().equals(cate_id)) {
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPreviewLayer.scene()));
		} else if (Contents.Category.ENGLISH.value().equals(cate_id)) {
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, EnglishLevelLayer.scene()));
		} else if (Contents.Category.STUDY.value().equals(cate_id)) {
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StudyLevelLayer.scene()));
		} else if (Contents.Category.MAGAZINE.value().equals(cate_id)) {
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, MagazinePreviewLayer.scene()));
		} else if (Contents.Category.MUSIC.value().equals(cate_id)) {
			AppSession.getInstance().getLogin().playMusic();
		} else if (Contents.Category.MOVIE.value().equals(cate_id)) {
			AppSession.getInstance().getLogin().playMovie();
		} else if (Contents.Category.POEM.value().equals(cate_id)) {
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, PoemPreviewLayer.scene()));
		}
	}

	@Override
	public void goBookcityBookbriefLayer(){
		if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())) {
			((Login) CCDirector.sharedDirector().getActivity()).resetViews();
			CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, BookcityBookbriefLayer.scene()));
		}else{
			AppSession.getInstance().getLogin().showDialog("提醒",
					"叮咚提醒您此操作需要網路連線喔！請開啟手機/平板的3G或Wi-Fi網路連線吧！",
					"開啟網路連線",
					BorrowBookLayer::openWifiSettings2,
					"暫時不開啟網路連線",
					BorrowBookLayer::closeDialog);
		}
	}

	@Override
	public void handleEvent(Object obj, Object... args) {
		// MessageEvent, like BOOKCASE_RELOAD, only marks the data for reload instead of rebuilding
		// at once.
		if(obj instanceof MessageEvent){
			setbShouldReloadData(true);
		}else if (obj instanceof DownloadProgressEvent){
			DownloadProgressEvent dpe = (DownloadProgressEvent) obj;
			// Cells are found by the book id that getNodeForIndex stores as user data; the timer
			// then animates over one second to the reported progress.
			CCNode userData = bookcase.getChildByUserData(dpe.bookId);
			CCNode pt = getPTFromNode(userData);
			if (pt != null) {
				pt.runAction(CCProgressTo.action(1f, dpe.progress));
			}
		}else if (obj instanceof AlertEvent){
			AlertEvent dpe = (AlertEvent) obj;
			CCNode userData = bookcase.getChildByUserData(dpe.bookId);
			CCNode pt = getPTFromNode(userData);
			if (pt != null) {
				pt.runAction(CCProgressTo.action(1f, 100));
				pt.stopAllActions();
			}
			// An alert also marks the data for reload, so the cell is rebuilt on the next refresh.
			setbShouldReloadData(true);
		}else if (obj instanceof ReadEvent){
			goBookPreviewLayer(null);
		}else if(obj == EventType.BOOKCASE_RELOAD){
			setbShouldReloadData(true);
		}else if(obj == EventType.CLOSE_OPTION_MENU){
			// The submenu is closed only when the first argument is that same submenu.
			if (args != null && args.length > 0 && (submenu.equals(args[0]))) {
				closeSubMenu();
			}
		}else if(obj == EventType.CHECK_BOOK_STATUS){
			// Event args are read as [0] book id, [1] status parsed as an int and [2] the book
			// sprite. Status 1 opens the local file when one is found and otherwise falls back to
			// the preview; status 0 behaves the same offline.
			if(Integer.parseInt(args[1].toString()) == 1){
				if(ImageLoader.findFile(ImageLoader.getBookPath(args[0].toString()))!=null) {
					File file = ImageLoader.findFile(ImageLoader.getBookPath(args[0].toString()));
					AppSession.getInstance().getLogin().openBook(file,categoryType.value());
				}else{
					goBookPreviewLayer((ClickableSprite) args[2]);
				}
				return;
			}
			if(Integer.parseInt(args[1].toString()) == 0) {
				if(!NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())) {
					if (ImageLoader.findFile(ImageLoader.getBookPath(args[0].toString())) != null) {
						File file = ImageLoader.findFile(ImageLoader.getBookPath(args[0].toString()));
						AppSession.getInstance().getLogin().openBook(file, categoryType.value());
					} else {
						goBookPreviewLayer((ClickableSprite) args[2]);
					}
				} else {
					// Status 0 with a network deletes the local copy; the dialog's confirm button
					// refreshes the borrow list and its second button goes to the brief layer.
					// Other status values do nothing.
					ImageLoader.delete(args[0].toString());
					AppSession.getInstance().getLogin().showDialog("提醒", "本書已經歸還，若有需要請重新借閱。", "確定",
							this::refreshBorrowBooksWithNotice, "重新借閱", (di, i) -> goBookcityBookbriefLayer());
				}
			}
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The session refresh runs after the base class has finished entering.
		AppSession.getInstance().refresh();
	}

	@Override
	public void prepareData() {
		String userLogonId = AppSession.getInstance().loginData.account;
		// Cleared first so repeated calls do not duplicate rows; a null account leaves the list
		// empty.
		datas.clear();
		if (userLogonId != null) {
			List<Map<String, Object>> fetchedContents = DBRunner.shareInstance().getBorrowBook(userLogonId);
			datas.addAll(fetchedContents);
		}
		// clickBook opens a library account's book only when the account's id list holds it.
		if (1 == AppSession.getInstance().loginData.loginType) {
			prepareData2();
		}
	}

	public void reload() {
		// Back to page 0 before refilling, since a deletion can leave fewer pages than the current
		// index.
		bookcase.setCurrentPage(0);
		prepareData();
		bookcase.reloadData();
	}

	@Override
	protected void showDelBar() {
		// Switches toolbars only when the flag is set; otherwise both stay as they are.
		boolean isDelmod = AppSession.getInstance().getBoolean("ISDELPRESS");
		if (isDelmod) {
			toolbar.setVisible(false);
			toolbar_del.setVisible(true);
		}
	}

	/**
	 * Lays out 2 rows by 3 columns, so 6 books per page, in 310x285 cells.
	 */
	public class MyBookStoreAdapter extends BookCaseAdapter {

		@Override
		public int getHeightForRow() {
			return (int) (285);
		}

		@Override
		public int getWidthForColumn() {
			return 310;
		}

		@Override
		public int getCountOfRows() {
			return 2;
		}

		@Override
		public int getCountOfColumns() {
			return 3;
		}

		@Override
		public int getCountOfItems() {
			return datas.size();
		}

		@Override
		public CCNode getNodeForIndex(int index) {
			CCNode node = CCLayer.node();
			// An index outside datas yields an empty layer rather than throwing.
			if (index < 0 || index >= datas.size()) {
				return node;
			}
			Map<String, ?> book = datas.get(index);
			String id = (String) book.get("id");
			String name = (String) book.get("name");
			String category = (String) book.get("category_id");
			String thumbUrl = (String) book.get("thumb_url");
			String tag = (String) book.get("tag");
			String due = (String) book.get("due_date");
			// handleEvent finds this cell through this user data.
			node.setUserData(id); //set the ID for the book
			// preview thumb. if exist, use it.
			File bookCover = new File(ImageLoader.getBookDir(), id + "/preview");
			ClickableSprite sprite;
			// The cached preview is used unless its thumb URL is still in the download queue. The
			// placeholder is scaled to fit 160x160 with its aspect kept: a 200x320 image gives
			// scaleX 0.8 and scaleY 0.5, so scale 0.5 and a 100x160 result.
			if (bookCover.exists() && !downloadQueue.contains(thumbUrl)) {
				sprite = ClickableSprite.sprite(bookCover.getParent(), bookCover.getName());
			} else {
				sprite = ClickableSprite.sprite("total/book_cover_not_found.png");
				CGSize spriteSize = sprite.getContentSize();
				float scaleX = 160.0f / spriteSize.width;
				float scaleY = 160.0f / spriteSize.height;
				float finalScale = Math.min(scaleX, scaleY);
				sprite.setScale(finalScale);
				// try to download book cover
				if (NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity()) && !downloadQueue.contains(thumbUrl)) {
					downloadQueue.add(thumbUrl);
					DownloadBookCoverStep step = new DownloadBookCoverStep(thumbUrl, bookCover.getAbsolutePath());
					DownloadManager.enqueue(new FlowRequest(step));
				}
			}

			// 根据 tag 决定 sprite 图片
			CCSprite tagSprite = null;
			if(tag != null && tag.length() != 0){
				// Only the first comma-separated tag counts: "Hot,New" shows the Hot badge.
				// Categories "multimedia" and "music" use the CD badge; any other first tag shows
				// none.
				String[] split = tag.split(",");
				String string = split[0];
				boolean isCDmode = false;
				if("multimedia".equals(category) || "music".equals(category)){
					isCDmode = true;
				}
				if("Free".equals(string)){
					if(isCDmode){
						tagSprite = new ClickableSprite("total/bookcase_tag/CD_Free.png");
					}else{
						tagSprite = new ClickableSprite("total/bookcase_tag/book_Free.png");
					}
				}else if("Hot".equals(string)){
					if(isCDmode){
						tagSprite = new ClickableSprite("total/bookcase_tag/CD_Hot.png");
					}else{
						tagSprite = new ClickableSprite("total/bookcase_tag/book_Hot.png");
					}
				}else if("New".equals(string)){
					if(isCDmode){
						tagSprite = new ClickableSprite("total/bookcase_tag/CD_New.png");
					}else{
						tagSprite = new ClickableSprite("total/bookcase_tag/book_New.png");
					}
				}
			}

			if (tagSprite != null) {
				tagSprite.setPosition(142,623);
				node.addChild(tagSprite, 1);
			}

			sprite.getAddition().put("id", id);
			sprite.getAddition().put("category_id", category);
			sprite.setPosition(202, 560);
			sprite.setIsTouchEnabled(true);
			sprite.setClickListener(bookClickListener);
			// Fully opaque only for downloaded books, so books not yet downloaded look faded.
			if (ImageLoader.isDownloaded(id)) {
				sprite.setOpacity(255);
			} else {
				sprite.setOpacity(153); // 60%
			}
			node.addChild(sprite);

			// selection mark for delete mode
			CCSprite deleteut = new CCSprite("total/downloaded.png");
			// Tag 0 is the lookup key clickBook uses; the mark starts visible only in delete mode
			// for a book already selected.
			deleteut.setTag(0);
			boolean isDelmod = AppSession.getInstance().getBoolean("ISDELPRESS");
			if(isDelmod && AppSession.getInstance().selectedBooks.contains(id)){
				deleteut.setVisible(true);
				Logger.log("deleteBook2");
			}else {
				deleteut.setVisible(false);
				Logger.log("deleteBook3");
			}
			deleteut.setPosition(80, 80);
			sprite.addChild(deleteut);

			// downloading progress
			DownloadProgress dp = DownloadManager.getProgress(id);
			// A book with progress gets a border tagged 2 and a timer tagged 3 inside it; the
			// zero-duration action jumps straight to the current progress.
			if (dp != null) {
				CCSprite ptborder = CCSprite.sprite("progressbarborder.png");
				ptborder.setTag(2);
				ptborder.setPosition(202, 560);
				node.addChild(ptborder, 1);
				CCProgressTimer pt = CCProgressTimer.progress("progressbar.png");
				pt.setType(2);
				pt.setTag(3);
				pt.setAnchorPoint(0, 0);
				ptborder.addChild(pt);
				pt.runAction(CCProgressTo.action(0, dp.getProgress()));
			} else {
				// A pending entry with no progress yet shows a preparing label above the cover
				// instead.
				if (DownloadManager.getPending(id) != null) {
					CCSprite preparingSprite = CCLabel.makeLabel("準備下載中", CGSize.make(128, 29), CCLabel.TextAlignment.CENTER, "Normal", 16);
					preparingSprite.setColor(ccColor3B.ccBLACK);
					preparingSprite.setPosition(111, 580);
					node.addChild(preparingSprite, 10);
				}
			}

			Integer size2 = 2;
			CCSprite title = TextLabelFactory.makeLabel(size2, name, CGSize.make(230, 60), CCLabel.TextAlignment.CENTER, 24);

			// due must hold at least 8 characters in year-month-day digit order, otherwise
			// substring throws. Example: "12345678" becomes "1234/56/78".
			String substring = due.substring(0, 4);
			String substring1 = due.substring(4, 6);
			String substring2 = due.substring(6, 8);

			CCSprite expireTime = TextLabelFactory.makeLabel(1, "到期日："+substring+"/"+substring1+"/"+substring2, CGSize.make(230, 20), CCLabel.TextAlignment.CENTER, 18);
			expireTime.setPosition(202, 410);
			expireTime.setColor(ccColor3B.ccRED);
			node.addChild(expireTime);

			title.setPosition(202, 450);
			title.setColor(ccColor3B.ccBLACK);
			node.addChild(title);

			return node;
		}


	}


}
