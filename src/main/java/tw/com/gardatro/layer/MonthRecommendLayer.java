/*
 * Shows a paged bookcase of monthly recommended books, filtered by an age group picked from a row
 * of toggle buttons. The selected button's index is kept in AppSession under "MR_age_filter".
 * chgAgeButtonStateOnClick updates that index and calls reload, which goes back to page zero,
 * refills datas through prepareData and rebuilds the shelf. MyBookStoreAdapter turns each row of
 * datas into a cell with a cover, a badge, a download state and learning goal text, and it queues
 * downloads for covers it lacks. Tapping a cover runs clickBook, which opens either a
 * category-specific preview through goBookPreviewLayer or the book brief layer.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import b8.ImageLoader;
import b8.Logger;
import b8.NetworkUtil;

import j7.AppSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import n7.DownloadProgress;
import n7.FlowRequest;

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

import q7.DownloadManager;

import tw.com.gardatro.Login;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.layer.English.EnglishLevelLayer;
import tw.com.gardatro.layer.Magazine.MagazinePreviewLayer;
import tw.com.gardatro.layer.Story.StoryPreviewLayer;
import tw.com.gardatro.layer.Study.StudyLevelLayer;
import tw.com.gardatro.layer.poem.PoemPreviewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.TextLabelFactory;

public class MonthRecommendLayer extends ASBookChoiceLayer {

	/**
	 * Wraps a new layer in its own scene and tags the layer 9527, so it can be looked up by tag
	 * from the scene.
	 */
	public static CCScene scene() {
		CCScene mainMenu = CCScene.node();
		CCNode layer = new MonthRecommendLayer();
		layer.setTag(9527);
		mainMenu.addChild(layer);
		return mainMenu;
	}

	public MonthRecommendLayer() {
		// The session is cleared only when the device is online. Offline, the earlier session
		// values, including the saved age filter, are left as they are.
		if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())) {
			AppSession.getInstance().clear();
		}
		
		// Height of the bookcase, handed to changPosition when each age button is placed.
		final float winHeight = bookcase.getContentSize().height;
		
		// 將背景換成這個主題的版本
		background.setTexture(CCTextureCache.sharedTextureCache().addImage("bookcity/hot_bg.png"));
		
		// 還回上一頁
		int currentPage = bookcase.getCurrentPage();
		
		// 設定我們自己的 adapter
		MyBookStoreAdapter adapter = new MyBookStoreAdapter();
		// The page read just above is written back right after the new adapter is installed, so
		// the shelf reopens on that same page.
		bookcase.setBookStoreAdapter(adapter);
		bookcase.setCurrentPage(currentPage);

		// 標題
		String tempString;
		CCLabel tempLabel;
				
		tempString = "本月學習計劃";
		tempLabel = CCLabel.makeLabel(tempString, CGSize.make(250, 25),
				CCLabel.TextAlignment.CENTER, "Normal", 25);
		tempLabel.setPosition(512, 740);
		tempLabel.setColor(ccColor3B.ccWHITE);
		bookcase.addChild(tempLabel, "tool");
		
		// 年齡過濾器
		sfList = new ArrayList<ClickableSprite>();
		
		DBRunner runner = DBRunner.shareInstance();
		// Row 0 holds the age keys that prepareData passes to getMonthRecommend, and row 1 holds
		// the matching button labels. A button's index in sfList indexes both rows.
		String[][] ageFilter = runner.getAgesKeyValue();
		
		// Buttons run left to right from x = 150 in steps of 153, so the third button sits at x =
		// 456. All of them share y = 72.
		float x = 150;
		float y = 77 - 5;

		/* 
		 * 選到某個年齡相關的按鍵後 
		 */
		ClickableSprite.ClickListener listener = new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {}

			@Override
			public boolean onTouch(ClickableSprite button, MotionEvent em) {
				chgAgeButtonStateOnClick(button);
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite button) {
				return true;
			}
		};
		
		for(String str : ageFilter[1]) {
			ClickableSprite sf = new ClickableSprite("total/cup_choose.png");

			CCLabel label = CCLabel.makeLabel(str, CGSize.make(140, 42),
					CCLabel.TextAlignment.CENTER, "Normal", 28);
			// Tag 77 is how chgAgeButtonStateOnClick finds this label to recolour it.
			label.setTag(77);
			label.setColor(ccColor3B.ccc3(0, 0, 0));
			label.setPosition(CGPoint.make(0, 0));
			label.setAnchorPoint(CGPoint.ccp(0, 0));

			sf.addChild(label);
			sf.setIsTargetTouchEnabled(true);
			sf.setPosition(changPosition(x, y, winHeight));
			sf.setAnchorPoint(CGPoint.ccp(0, 1));
			sf.setClickListener(listener);
			
			bookcase.addChild(sf, "tool");
			sfList.add(sf);
			x+=153;
		}
		// 先還回上一次過濾的資料
		int filter = AppSession.getInstance().getInt("MR_age_filter");
		// Restoring passes the saved button itself, so the old and new index match inside
		// chgAgeButtonStateOnClick. The button is highlighted and the stored value is kept, but no
		// reload happens here.
		if(filter >= 0 && filter < sfList.size()) {
			chgAgeButtonStateOnClick(sfList.get(filter));
		}
	}

	/**
	 * Goes back to the first page before refilling, so the shelf starts from the top of the newly
	 * filtered result.
	 */
	void reload() {
		// 刷新當頁數
		bookcase.setCurrentPage(0);
		// 撈取資料
		prepareData();
		// 刷新書架
		bookcase.reloadData();
	}

	@Override
    protected void prepareData() {
		// Rebuilds datas from the database for the saved age index. A missing or out-of-range
		// index, such as the -1 stored when no button matches, leaves datas empty and the shelf
		// blank.
		int filter = AppSession.getInstance().getInt("MR_age_filter");
		
		DBRunner runner = DBRunner.shareInstance();
		String[][] ageFilter = runner.getAgesKeyValue();
		Logger.log("ageF="+ageFilter[0].length);
		
		datas.clear();
		if(filter >= 0 && filter < ageFilter[0].length) {
			List<Map<String, Object>> rows = runner.getMonthRecommend(ageFilter[0][filter]);
			datas.addAll(rows);
		}
		
	}

	/* 
	 * age filter
	 */
	public void chgAgeButtonStateOnClick(ClickableSprite sfx) {
		// Finds the touched sprite's position in sfList with equals. A sprite not in the list
		// yields -1, which is then stored and clears the selection.
		int filter = AppSession.getInstance().getInt("MR_age_filter");
		int idx = -1;
		for(int i=0; i<sfList.size(); i++) {
			if(sfx.equals(sfList.get(i))) {
				idx = i;
				break;
			}
		}

		// The previous button is first reset to the plain texture with black text, then the new
		// one gets the highlighted texture with white text. Touching the already selected button
		// (filter = idx = 2) resets and re-highlights the same sprite, so it stays selected and
		// nothing reloads.
		if(filter >= 0 && filter < sfList.size()) {
			ClickableSprite sf = sfList.get(filter);
			CCNode node = sf.getChildByTag(77);
			if(node!=null) {
				sf.setTexture(CCTextureCache.sharedTextureCache().addImage("total/cup_choose.png"));
				((CCLabel)node).setColor(ccColor3B.ccc3(0, 0, 0));
			}
		}
		if(idx >= 0 && idx < sfList.size()) {
			ClickableSprite sf = sfList.get(idx);
			CCNode node = sf.getChildByTag(77);
			if(node!=null) {
				sf.setTexture(CCTextureCache.sharedTextureCache().addImage("total/cup_choose2.png"));
				((CCLabel)node).setColor(ccColor3B.ccc3(255, 255, 255));
			}
		}
		AppSession.getInstance().putInt("MR_age_filter", idx);
		
		// Only a real change of selection refetches data and rebuilds the shelf.
		if(filter!=idx) {
			reload();
		}
	}
	
    @Override
    protected void goBookPreviewLayer(ClickableSprite sprite) {
    	
    	// 解決書籍下載還沒有結束就點下瀏覽的狀況
    	if (sprite == null){
    		return;
    	}
    	
    	// category_id comes from the addition map filled in getNodeForIndex; a cover without it
    	// does nothing.
    	String id = (String) sprite.getAddition().get("category_id");
    	if(id==null) {
    		return;
    	}
        
    	// STORY and OPEN711 share the story preview. MUSIC and MOVIE are handed to the Login
    	// activity instead of a scene change, and an unmatched category does nothing.
    	if(Contents.Category.STORY.value().equals(id)
    		|| Contents.Category.OPEN711.value().equals(id)) {
        	CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StoryPreviewLayer.scene()));
    	}
        else if (Contents.Category.ENGLISH.value().equals(id)) { //英語學習書籍預覽
            CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, EnglishLevelLayer.scene()));
        }
        else if (Contents.Category.STUDY.value().equals(id)) {
            CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, StudyLevelLayer.scene()));
        }
        else if (Contents.Category.MAGAZINE.value().equals(id)) {
            CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, MagazinePreviewLayer.scene()));
        }
        else if (Contents.Category.MUSIC.value().equals(id)) {
            AppSession.getInstance().getLogin().playMusic();
        }
        else if (Contents.Category.MOVIE.value().equals(id)) {
            AppSession.getInstance().getLogin().playMovie();
        }
        else if (Contents.Category.POEM.value().equals(id)) {
            CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, PoemPreviewLayer.scene()));
        }
    }

    /**
     * Grid of 3 columns by 2 rows, each cell 310 wide and 285 high, giving six cells per page.
     */
    public class MyBookStoreAdapter extends BookCaseAdapter {
        @Override
        public int getHeightForRow() {
            return 285;
        }

        @Override
        public int getWidthForColumn() {
            return 310;
        }

        @Override
        public int getCountOfColumns() {
            return 3;
        }

        @Override
        public int getCountOfRows() {
            return 2;
        }

        @Override
        public int getCountOfItems() {
            return datas.size();
        }

        @Override
        public CCNode getNodeForIndex(int index) {
        	CCNode node = CCLayer.node();
        	// An index outside datas gets an empty layer rather than failing.
        	if(index<0||index>=datas.size()) {
                return node;
            }
            // ------------------------------------------------------------------------------
            // 以下為重要資料 ...
            final Map<String, ?> config = datas.get(index);

            String id = (String) config.get("id");
            String category_id = (String) config.get("category_id");
            String thumbUrl = (String) config.get("thumb_url");
            
            String tag = (String) config.get("tag");
          
            String subject = (String) config.get("subject");
            String eight = (String) config.get("eight");
            
            // 存放這本書的 id
            node.setUserData(id);

            // ------------------------------------------------------------------------------
            // 再來開始組合這個 Cell 裏面的內容

            // -----------------------------------------------------
            // 書籍封面，沒有快取時先用預設圖並下載
			File coverCache = new File(ImageLoader.getBookDir(), id + "/preview");
			ClickableSprite thumb;
			// The cached cover is used only when the file exists and its URL is not still in
			// downloadQueue; otherwise the placeholder is shown.
			if(coverCache.exists() && !downloadQueue.contains(thumbUrl)) {
				thumb = ClickableSprite.sprite(coverCache.getParent(), coverCache.getName());
			} else {
				thumb = ClickableSprite.sprite("total/book_cover_not_found.png");
				CGSize size = thumb.getContentSize();
				// Fits the placeholder inside 160 by 160 while keeping its aspect ratio: a 200 by
				// 320 image gives min(0.8, 0.5) = 0.5.
				float scale = Math.min(160 / size.width, 160 / size.height);
				thumb.setScale(scale);
				// A download is queued only when the device is online and the URL is not already
				// queued, so rebuilding the same cell does not request the cover twice.
				if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())
							&& !downloadQueue.contains(thumbUrl)) {
					downloadQueue.add(thumbUrl);
					BookCaseAdapter.DownloadBookCoverStep st = new BookCaseAdapter.DownloadBookCoverStep(thumbUrl, coverCache.getAbsolutePath());
					DownloadManager.enqueue(new FlowRequest(st));
				}
			}
            
            CCSprite frame = null; // 標籤：多媒體、云端書等
            // A null or empty tag leaves frame null, so no badge is added.
            if(tag == null || tag.length() == 0) {
            	
            } else {
	            // Only the first comma-separated entry picks the badge, so "Hot,New" shows Hot. A
	            // first entry other than Free, Hot or New shows no badge.
	            String[] tagArr = tag.split(",");
	            // Categories "multimedia" and "music" get the CD style badge; every other category
	            // gets the book style.
	            boolean isMultimedia = "multimedia".equals(category_id) || "music".equals(category_id) ;
	            String tagLabel = tagArr[0];
	            if("Free".equals(tagLabel)) {
	            	if(isMultimedia) {
	            		frame = new ClickableSprite("total/bookcase_tag/CD_Free.png");
	            	} else {
	            		frame = new ClickableSprite("total/bookcase_tag/book_Free.png");
	            	}
	            } else if("Hot".equals(tagLabel)) {
	            	if(isMultimedia) {
	            		frame = new ClickableSprite("total/bookcase_tag/CD_Hot.png");
	            	} else {
	            		frame = new ClickableSprite("total/bookcase_tag/book_Hot.png");
	            	}
	            	
	            } else if("New".equals(tagLabel)) {
	            	if(isMultimedia) {
	            		frame = new ClickableSprite("total/bookcase_tag/CD_New.png");
	            	} else {
	            		frame = new ClickableSprite("total/bookcase_tag/book_New.png");
	            	}
	            }
            }
            
            if(frame!=null) {
            	frame.setPosition(70, 591);
            	node.addChild(frame, 1);
            }
            
            // 書籍圖像
            ClickableSprite imagePlate = thumb;
            // id and category_id are stored on the cover so the click path through clickBook and
            // goBookPreviewLayer can read them back.
            imagePlate.getAddition().put("id", id);
            imagePlate.getAddition().put("category_id", category_id);
            imagePlate.setPosition(131, 528);
            imagePlate.setIsTouchEnabled(true);
            imagePlate.setClickListener(bookClickListener);
            node.addChild(imagePlate);

            // 進度列相關的部分
            DownloadProgress progress = DownloadManager.getProgress(id);
            // An active download shows a bar at its current progress. Otherwise a pending request
            // shows the waiting label, and with neither, no download state is drawn.
            if(progress != null){
            	CCSprite progressBg = CCSprite.sprite("progressbarborder.png");
                progressBg.setTag(2);
                progressBg.setPosition(125, 530);
                node.addChild(progressBg, 1);
                
                CCProgressTimer progressBar = CCProgressTimer.progress("progressbar.png");
                progressBar.setType(2);
                progressBar.setTag(3);
                progressBar.setAnchorPoint(0, 0);
                progressBg.addChild(progressBar);
                
                // A zero-duration action sets the bar straight to the current percentage instead
                // of animating it.
                CCProgressTo to = CCProgressTo.action(0, progress.getProgress());
                progressBar.runAction(to);
            }else{ // 控制"準備下載中"
            	if(DownloadManager.getPending(id) != null) {
            		// 準備下載中的 Label
                    CCLabel waitingLabel = CCLabel.makeLabel("準備下載中", CGSize.make(128, 29),
                    		CCLabel.TextAlignment.CENTER, "Normal", 16);
                    waitingLabel.setColor(ccColor3B.ccBLACK);
                    waitingLabel.setPosition(111, 580);
                    node.addChild(waitingLabel, 10);
            	}
            }
            
            // 學習目標的部分...標題
            CGSize size = CGSize.make(130, 180);
			// Eight line breaks after the heading push the subject lower inside the 130 by 180
			// box.
			CCSprite titleLabel = TextLabelFactory.makeLabel(5, "學習目標：\n\n\n\n\n\n\n\n"+subject, 
					size,
	                CCLabel.TextAlignment.LEFT, 24);
	        titleLabel.setPosition(285, 510);
	        titleLabel.setColor(ccColor3B.ccBLACK);
	        node.addChild(titleLabel);
            
	        // 學習目標的部分...內容
	        CCSprite description = TextLabelFactory.makeLabel(1, eight, 
					CGSize.make(230, 60),
	                CCLabel.TextAlignment.CENTER, 24);
	        description.setPosition(130, 410);
	        description.setColor(ccColor3B.ccBLACK);
	        node.addChild(description);
	        
			return node;
        }
    }

	@Override
	protected void back() {
		// Drops the "bookcase_filter" session key before sliding back to the scene stored as
		// previous.
		AppSession.getInstance().remove("bookcase_filter");
		CCDirector.sharedDirector().replaceScene(
				CCSlideInLTransition.transition(0.5f,
						AppSession.getInstance().getPreviousScene()));
	}
	
	@Override
	protected ASBookCase getNewASBookCase() {
		return new MonthRecommendBookCase();
	}
	
	@Override
	protected void clickBook(ClickableSprite sprite, String bookId) {
		// The book id is recorded in the session before branching. A downloaded book first
		// notifies the activity, which must be a Login for the cast to succeed, and then opens its
		// preview. A book not yet downloaded goes to the brief layer.
		AppSession.getInstance().currentBookId = bookId;
        if(ImageLoader.isDownloaded(bookId)) {
        	// 已下載
    		Login h = (Login) CCDirector.sharedDirector().getActivity();
			h.onBookSelected();		//需要登入才可觀看
    		goBookPreviewLayer(sprite);
        } else { 
        	goBookcityBookbriefLayer();
        }
	}
}
