/*
 * Shows a paged grid of ranked books, by week or by month, inside the inherited bookcase. The
 * session integer "bookcase_filter" says which ranking is shown: 15 for week and 16 for month,
 * matching the tags of the two toggle buttons. prepareData reads the filter and loads that ranking
 * from the database into datas, and the inner adapter turns datas into cells. When online and not
 * returning, the constructor queues a week step and a month step, and each step reloads the grid
 * if its ranking is the one on screen. Tapping a cover opens a preview for downloaded books and a
 * brief screen otherwise.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import n7.FlowRequest;
import n7.DownloadProgress;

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

import s7.StepContext;

import tw.com.gardatro.Login;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.flow.step.BaseStep;
import tw.com.gardatro.flow.step.BaseSyncStep;
import tw.com.gardatro.layer.English.EnglishLevelLayer;
import tw.com.gardatro.layer.Magazine.MagazinePreviewLayer;
import tw.com.gardatro.layer.Story.StoryPreviewLayer;
import tw.com.gardatro.layer.Study.StudyLevelLayer;
import tw.com.gardatro.layer.poem.PoemPreviewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.TextLabelFactory;

import b8.ImageLoader;
import b8.NetworkUtil;
import q7.DownloadManager;

public class TopRankLayer extends ASBookChoiceLayer {
	/**
	 * Selects which ranking DBRunner returns; each constant carries a lower-case string exposed by
	 * value().
	 */
	public enum RankingType {
		WEEK("week"),
		MONTH("month");
		private String value;
		private RankingType(String s) {
			value = s;
		}
		public String value() {
			return value;
		}
	}
	/**
	 * Creates a new layer
	 */
	public TopRankLayer() {
		super();
		// The refresh is skipped when offline or when the session marks a return to this screen;
		// in either case the ranking already in the database is shown as it is.
		if (NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity()) && !AppSession.getInstance().isReturning()) {
			// 查詢週、月排行
			FlowRequest flow = new FlowRequest();
			flow.addStep(new WeekRankStep());
			flow.addStep(new MonthRankStep());
			DownloadManager.enqueue(flow);
		}
		
		// Runs before the adapter is attached, so datas already holds the ranking when the adapter
		// is installed. Outside a return it also resets the filter to 15, the week ranking.
		prepareData();
		
		// 切換背景
		background.setTexture(CCTextureCache.sharedTextureCache().addImage("bookcity/hot_bg.png"));

		// 書櫃
		// 0: 緩存當前的頁面
		int currentPage = bookcase.getCurrentPage();
		// The page read just above is written back right after the adapter swap, so the bookcase
		// keeps the page it held before.
		bookcase.setBookStoreAdapter(new MyBookStoreAdapter());
		// 1: 改變圖床的頁面
		bookcase.setCurrentPage(currentPage);
		
		float screenWidth = bookcase.getContentSize().width;
		float screenHeight = bookcase.getContentSize().height;
		
		
		// 分類的標題
		CCSprite categoryTitle = CCLabel.makeLabel("排行榜", CGSize.make(250, 25), CCLabel.TextAlignment.CENTER, "Normal", 25f);
		categoryTitle.setPosition(512f, 740f);

		categoryTitle.setColor(ccColor3B.ccWHITE);
		bookcase.addChild(categoryTitle, "tool");

		ClickableSprite week = new ClickableSprite("total/btn_chart_week_o.png");
		week.setTag(15);
		// Week starts as the selected button: "pressed" is 1 and it already shows the highlighted
		// image. The two stored paths give the image for each state.
		week.getAddition().put("pressed", 1);
		week.getAddition().put("pressed_img", "total/btn_chart_week_o.png");
		week.getAddition().put("not_pressed_img", "total/btn_chart_week.png");
		week.setIsTargetTouchEnabled(true);
		
		week.setPosition(changPosition(690, 58, screenHeight));
		week.setAnchorPoint(CGPoint.ccp(0, 1));
 
		bookcase.addChild(week, "tool");
		
		ClickableSprite month = new ClickableSprite("total/btn_chart_month.png");
		month.setTag(16);
		month.getAddition().put("pressed", 0);
		month.getAddition().put("pressed_img", "total/btn_chart_month_o.png");
		month.getAddition().put("not_pressed_img", "total/btn_chart_month.png");
		month.setIsTargetTouchEnabled(true);
		
		// Month is placed 5 units to the right of week's right edge. With anchor (0, 1), each
		// position is the button's top-left corner, so week's x plus its width is that edge.
		month.setPosition(changPosition(week.getPosition().x+week.getContentSize().width+5, 58, screenHeight));
		month.setAnchorPoint(CGPoint.ccp(0, 1));
		
		bookcase.addChild(month, "tool");
		

		// 設置按鈕的監聽器
		sfList = new ArrayList<ClickableSprite>();
	    sfList.add(week);
	    sfList.add(month);		
		
	    // Brings the buttons in line with the stored filter. Any value other than 15 or 16 leaves
	    // week shown as selected, matching prepareData's fallback to the week ranking.
	    int currentPressed = AppSession.getInstance().getInt("bookcase_filter");
		switch (currentPressed) {
		case 15:
			this.buttonChange(sfList, week);
			break;
		case 16:
			this.buttonChange(sfList, month);
			break;
		default:
			break;
		}
		
		final ClickableSprite.ClickListener clickListener = new ClickableSprite.ClickListener(){
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite clickableSprite, MotionEvent motionEvent) {
				// 按下的按鈕狀態是'未按下'
				if((Integer)clickableSprite.getAddition().get("pressed") == 0){

					// Only a button that is not yet selected reacts. It becomes selected, its tag
					// (15 or 16) becomes the filter, the page index resets to 0 and the whole
					// scene is rebuilt. Tapping the selected button does nothing.
					buttonChange(sfList, clickableSprite);
					AppSession.getInstance().putInt("bookcase_filter", clickableSprite.getTag());
					AppSession.getInstance().putInt("ASBookCase_CurrentPageIndex", 0); // 重新載入話，回到第一頁
					CCDirector.sharedDirector().replaceScene(
							TopRankLayer.scene());
				}
				return false;
			}

			@Override
			public boolean onClick(ClickableSprite clickableSprite) {
				return true;
			}
		};
		
		// One listener serves both buttons and tells them apart by the sprite passed in.
		week.setClickListener(clickListener);
		month.setClickListener(clickListener);
	}
	
	/**
	 * Returns a CCScene that contains the TopRankLayer as the only child
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();

		TopRankLayer layer = new TopRankLayer();
		layer.setTag(9527);
		scene.addChild(layer);

		return scene;
	}
	protected void back() {
		// Dropping the filter means the next visit starts without a stored ranking choice.
		AppSession.getInstance().remove("bookcase_filter");
		CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, AppSession.getInstance().getMainScene()));
	}
	protected void clickBook(ClickableSprite bookCover, String bookId) {
		// Set before branching, so it holds the chosen book on both the preview path and the brief
		// path.
		AppSession.getInstance().currentBookId = bookId;
		// A downloaded book notifies the activity and opens the preview for its category; any
		// other book shows the brief screen.
		if (ImageLoader.isDownloaded(bookId)) {
			((Login)CCDirector.sharedDirector().getActivity()).onBookSelected();
			goBookPreviewLayer(bookCover);
		}
		else {
			goBookcityBookbriefLayer();
		}
	}
	protected void goBookPreviewLayer(ClickableSprite clickableSprite) {
		// A null cover, or a null or unmatched category_id, leaves the scene unchanged.
		if (clickableSprite == null) {
			return;
		}
		// category_id is put on each cover by getNodeForIndex.
		String categoryId = (String)clickableSprite.getAddition().get("category_id");
		if (categoryId != null) {
			// STORY and the other category tested here share the story preview. MUSIC and MOVIE
			// play through the login activity instead of changing scene.
			if (Contents.Category.STORY.value().equals(categoryId) || Contents.Category.OPEN711.value().equals(categoryId)) {
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(.5f, StoryPreviewLayer.scene()));
			}
			else if (Contents.Category.ENGLISH.value().equals(categoryId)) {
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(.5f, EnglishLevelLayer.scene()));
			}
			else if (Contents.Category.STUDY.value().equals(categoryId)) {
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(.5f, StudyLevelLayer.scene()));
			}
			else if (Contents.Category.MAGAZINE.value().equals(categoryId)) {
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(.5f, MagazinePreviewLayer.scene()));
			}
			else if (Contents.Category.MUSIC.value().equals(categoryId)) {
				AppSession.getInstance().getLogin().playMusic();
			}
			else if (Contents.Category.MOVIE.value().equals(categoryId)) {
				AppSession.getInstance().getLogin().playMovie();
			}
			else if (Contents.Category.POEM.value().equals(categoryId)) {
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(.5f, PoemPreviewLayer.scene()));
			}
		}
	}
	/**
	 * 查詢週排行
	 */
	final class WeekRankStep extends BaseSyncStep {
		@Override
		public void afterExecute(StepContext context) throws Exception {
			super.afterExecute(context);
			// A finished week query reloads only while filter 15 is active; otherwise nothing on
			// screen changes.
			if (AppSession.getInstance().getInt("bookcase_filter") == 15) {
				// 目前正在顯示週名次，所以要更新名次
				((Login)CCDirector.sharedDirector().getActivity()).showMessage("週排行更新完成");
				TopRankLayer.this.reload();
			}
		}
	}
	/**
	 * 查詢月排行
	 */
	final class MonthRankStep extends BaseStep {
		@Override
		public void afterExecute(StepContext context) throws Exception {
			super.afterExecute(context);
			// The same rule applies to the month list, tied to filter 16.
			if (AppSession.getInstance().getInt("bookcase_filter") == 16) {
				// 目前正在顯示月名次，所以要更新名次
				((Login)CCDirector.sharedDirector().getActivity()).showMessage("月排行更新完成");
				TopRankLayer.this.reload();
			}
		}
	}
	protected void prepareData() {
		int pressed = AppSession.getInstance().getInt("bookcase_filter");
		RankingType rankingType;

		// On a return the stored filter picks the ranking: 15 gives WEEK, 16 gives MONTH, and any
		// other value gives WEEK without rewriting the filter. A fresh entry always shows WEEK and
		// stores 15, so the buttons and the steps agree.
		if (AppSession.getInstance().isReturning()) {
			if (pressed == 15) {
				rankingType = RankingType.WEEK;
			}
			else if (pressed == 16) {
				rankingType = RankingType.MONTH;
			}
			else {
				rankingType = RankingType.WEEK;
			}
		}
		else {
			rankingType = RankingType.WEEK;
			AppSession.getInstance().putInt("bookcase_filter", 15);
		}
		
		// Cleared first so that a reload replaces the list instead of appending a second copy of
		// the ranking.
		datas.clear();
		
		List<Map<String, Object>> d = DBRunner.shareInstance().getRanking(rankingType);
		datas.addAll(d);
	}
	void reload() {
		// Resets to the first page, where Top 1 is, before new data is loaded and the cells are
		// rebuilt.
		bookcase.setCurrentPage(0);
		prepareData();
		bookcase.reloadData();
	}
	public class MyBookStoreAdapter extends BookCaseAdapter {
		@Override
		public int getCountOfItems() {
			return datas.size();
		}

		@Override
		public int getCountOfRows() {
			// Two rows of three columns give six cells in each grid.
			return 2;
		}

		@Override
		public int getCountOfColumns() {
			return 3;
		}

		/**
		 * Columns are 310 apart, and the cover sits at x = 131 inside each cell.
		 */
		@Override
		public int getWidthForColumn() {
			// 起始位置是 131
			return 310;
		}

		@Override
		public CCNode getNodeForIndex(int index) {
			// An index outside datas still returns an empty layer rather than null.
			CCNode node = CCLayer.node();
			if (index >=0 && index < datas.size()) {
				Map<String, ?> book = datas.get(index);

				// Each row is a map from the ranking query; id, name, category_id and thumb_url
				// are read as strings.
				String bookId = (String) book.get("id"); //書本的ID
				String bookName = (String) book.get("name");
				String categoryId = (String) book.get("category_id");
				String bookThumbURL = (String) book.get("thumb_url");

				node.setUserData(bookId);

				// 書的封面
				ClickableSprite bookCover = null;
				File bookCoverImg = new File(ImageLoader.getBookDir(),
						bookId + "/preview");
				// 如果預覽圖還沒開始下載或正在下載或已下載為null時，才可以用獲得默認圖
				if (!bookCoverImg.exists() || downloadQueue.contains(bookThumbURL)) {
					// The placeholder is used while the preview file is missing or its thumb URL
					// is still in downloadQueue, so a file whose download is still running is not
					// used as the cover.
					bookCover = ClickableSprite.sprite("total/book_cover_not_found.png");
					CGSize defaultSize = bookCover.getContentSize();

					// 預設圖會出現，故需傳入實際的寬、高
					float toScale = 160f;
					float currentWidth = defaultSize.width;
					float currentHeight = defaultSize.height;

					// Fits the placeholder inside a 160 by 160 box while keeping its aspect: a 200
					// by 320 image gives min(0.8, 0.5) = 0.5 and is drawn at 100 by 160.
					float currentScale = Math.min(
							(toScale / currentWidth),
							(toScale / currentHeight));
					bookCover.setScale(currentScale);

					// 不在下載書封面的任務隊列中
					if (NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())
							&& !downloadQueue.contains(bookThumbURL)) {
						// 開始下載進度
						downloadQueue.add(bookThumbURL);
						// The URL is added to downloadQueue before the step is queued, so
						// rebuilding this cell while the step runs does not start a second
						// download of the same cover.
						DownloadBookCoverStep downloadStep = new DownloadBookCoverStep(bookThumbURL, bookCoverImg.getAbsolutePath());
						DownloadManager.enqueue(new FlowRequest(downloadStep));
					}
				}
				else {
					// Loads the saved preview from the book's directory by folder and file name.
					bookCover = ClickableSprite.sprite(bookCoverImg.getParent(), bookCoverImg.getName());
				}
				// The category_id set here is what goBookPreviewLayer reads when the cover is
				// tapped.
				bookCover.getAddition().put("id", bookId);
				bookCover.getAddition().put("category_id", categoryId);

				bookCover.setPosition(131, 528);
				bookCover.setIsTouchEnabled(true);
				bookCover.setClickListener(bookClickListener);
				node.addChild(bookCover);
				// 如果正在下載
				DownloadProgress downloadProgress = DownloadManager.getProgress(bookId);
				// An active download draws a progress bar over the cover, and a book that is only
				// pending gets a waiting label instead. Neither appears for a book the download
				// manager does not know.
				if (downloadProgress != null) {
					// 進度條背景
					CCSprite progressBase = CCSprite.sprite("progressbarborder"
							+ ".png");
					progressBase.setTag(2);
					progressBase.setPosition(125, 530);
					node.addChild(progressBase, 1);
					// 實際的進度條
					CCProgressTimer p = CCProgressTimer.progress("progressbar.png");
					p.setType(2);
					p.setTag(3);
					p.setAnchorPoint(0, 0);
					progressBase.addChild(p);

					// 完成百分比如下
					float percentage = downloadProgress.getProgress();
					// A duration of 0 sets the bar straight to the current percentage.
					p.runAction(CCProgressTo.action(0, percentage));
				}
				else if (DownloadManager.getPending(bookId) != null) {
					// 正在等待
					CGSize tipSize = CGSize.make(128, 29);
					CCSprite gotTip = CCLabel.makeLabel("準備下載中", tipSize,
							CCLabel.TextAlignment.CENTER,
							"Normal", 16);
					gotTip.setColor(ccColor3B.ccBLACK);
					gotTip.setPosition(111, 580);
					node.addChild(gotTip, 10);
				}

				CGSize bookNameQueueSize = CGSize.make(130f, 35f);
				// Rank comes from the position in datas: index 0 is "Top 1" and index 7 is "Top
				// 8", so the order returned by getRanking is the displayed rank.
				CCSprite bookNameRank = CCLabel.makeLabel("Top " + String.valueOf(index+1), bookNameQueueSize,
						CCLabel.TextAlignment.LEFT, "Normal", 28f);
				bookNameRank.setPosition(290f, 590f);
				bookNameRank.setColor(ccColor3B.ccRED);
				node.addChild(bookNameRank);
				
				CGSize bookNameSize = CGSize.make(130f, 100f);
				CCSprite bookNameLabel = TextLabelFactory.makeLabel(3, bookName, bookNameSize,
						CCLabel.TextAlignment.LEFT, 28f);
				bookNameLabel.setPosition(290f, 520f);
				bookNameLabel.setColor(ccColor3B.ccBLACK);
				node.addChild(bookNameLabel);
			}
			return node;
		}

	}
}
