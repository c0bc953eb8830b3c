/*
 * Builds the story-making screen: a background, a toolbar with a scrolling picker of images, and
 * draggable, scalable, rotatable images placed on a transparent holder. Each page is kept as an
 * XML string in StoryKingList, and a layer shows only the page numbered by
 * StoryKingList.getPainContentCount() when it is built. The saved storyking*.xml files in the book
 * directory are read into that list only when the first-load flag is 0. Swiping saves the current
 * page into the list, changes the page count and rebuilds the whole scene. The save button writes
 * every page back to disk as numbered files.
 */
package tw.com.gardatro.layer.Story;

import android.util.Xml;
import android.view.MotionEvent;

import b8.ImageLoader;

import b8.Logger;

import j7.AppSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

import r6.StoryFileStore;

import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.OnSpriteSwipeListener;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.TableView;
import tw.com.gardatro.utilities.cocos2d.TableCell;
import tw.com.gardatro.utilities.cocos2d.TableViewDataSource;
import tw.com.gardatro.utilities.cocos2d.TableViewDelegate;
import tw.com.gardatro.utilities.cocos2d.CellContainer;

import v7.Book;

import q1.XmlNodes;

import y5.XmlFactories;

public class StoryKingLayer extends ASRunScenesListener implements TableViewDataSource,
		TableViewDelegate, OnSpriteSwipeListener {
	
	/**
	 * Toolbar image; every toolbar button and the picker table are its children, so moving it
	 * moves the whole toolbar.
	 */
	ClickableSprite menu = null;
	ClickableSprite cloudname = null;
	ClickableSprite back = null;
	ClickableSprite background01 = null;
	ClickableSprite eraser = null;
	/**
	 * Tracks where the toolbar sits: true at y 121.5, false at y -75; the toggle image flips it
	 * right after starting each move.
	 */
	boolean mIsToolbarVisible=true;
	/**
	 * Eraser mode: while true, touching a placed image removes it from the screen and from
	 * movableSprites, so it is not saved afterwards.
	 */
	boolean bCleanTouchChild=false;
	TableView pickTable;
	/**
	 * Files listed by the picker table for the selected category; null when that category's
	 * folders are missing.
	 */
	File[] currentItems=null;
	/**
	 * Image files per category, keyed "people", "bg" and "element", filled by getFiles.
	 */
	private Map<String, File[]> mFiles=new HashMap<String, File[]>();
	
	String defBgFilePath="storyking/storyking_bg.jpg";
	/**
	 * One-based number of the page this layer shows, read once when the layer is built; the page's
	 * index in the StoryKingList save list is pageCount - 1. Page swipes change the stored count
	 * and build a new layer instead of changing this field.
	 */
	int pageCount=StoryKingList.getPainContentCount();
	
	CGSize winSize;
	ClickableSprite spriteContainer;
	/**
	 * Picker cell metrics: cell_width is 60 + 2*5 = 70, so each cell is 70 by 60; the initialisers
	 * run left to right, so cell_width already sees cell_gap and preview_width.
	 */
	float cell_gap=5, preview_width=60, cell_width=preview_width+2*cell_gap, cell_height=60;

	/** 可儲存狀態的移動物件 */
	List<ClickableSprite> movableSprites = new ArrayList<ClickableSprite>(10);

	/** 可移動物件的點擊監聽器 */
	ClickableSprite.ClickListener moveableSpriteListener = new ClickableSprite.ClickListener() {
		
		@Override
		public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
			// Only in eraser mode does a touch delete the image, and both the node and its list
			// entry are dropped.
			if (bCleanTouchChild) {
				sprite.removeFromParentAndCleanup(true);
				movableSprites.remove(sprite);
			}
			return true;
		}
		@Override
		public boolean onClick(ClickableSprite sprite) {
			// A click brings the image to the top in both drawing order and touch order.
			moveableReorderToTopOnSprite(sprite);
			return true;
		}

		@Override
		public void onCancel() {
		}
	};

	public StoryKingLayer() {
		trackerViewName = "我是故事王";

		winSize = CCDirector.sharedDirector().displaySize();
		
		// Side background at z 102, drawn above the holder (z 10) and the placed images (z 1).
		CCSprite background1 = new ClickableSprite("total/sidebg.png");
		background1.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(background1,102);
		
		// Story background at z -1, under everything else; its "filePath" entry is what gets saved
		// as bgFilePath, so it has to be updated whenever the texture changes.
		background01 = ClickableSprite.sprite(defBgFilePath);
		background01.setPosition(winSize.width / 2, winSize.height / 2);
		background01.getAddition().put("filePath", defBgFilePath);
		background01.setCanSwipe(true);
		background01.setIsTargetTouchEnabled(true);
		background01.setClickListener(new BackgroundClickListener());
		addChild(background01, -1);
			
		// Transparent 1024 by 768 holder at z 10 for the toolbar, logo and back button, drawn
		// above the placed images.
		ClickableSprite container = ClickableSprite.sprite(ccColor4B.ccc4(0x00, 0x00, 0x00, 0x00) ,
				CGSize.make(1024, 768));
		container.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(container, 10);

		menu = ClickableSprite.sprite("storyking/storyking_menu.png");
		menu.setPosition(512, 121.5f);
		menu.setIsTargetTouchEnabled(true);
		menu.setTargetTouchDispatcherPriority(0);
		menu.setClickListener(new MenuClickListener());
		container.addChild(menu);
		
		// Transparent holder at z 1 for the placed images; moveableReorderToTopOnSprite reorders
		// the children inside it.
		spriteContainer = ClickableSprite.sprite(ccColor4B.ccc4(0x00, 0x00, 0x00, 0x00) ,
				CGSize.make(1024, 768));
		spriteContainer.setPosition(winSize.width / 2, winSize.height / 2);
		addChild(spriteContainer, 1);
		
		ClickableSprite haha = ClickableSprite.sprite("total/minihaha.png");
		haha.setPosition(510, 207);
		haha.setIsTargetTouchEnabled(true);
		haha.setTargetTouchDispatcherPriority(0);
		haha.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
				// Slides the toolbar over 0.3 s, down to y -75 to hide it or back to y 121.5 to
				// show it. The flag flips as soon as the action starts, so a second tap during the
				// move sends it back.
				CCMoveTo mMove;
				if(mIsToolbarVisible){
					mMove = CCMoveTo.action(.3f, CGPoint.ccp(512,-75));
				}else{
					mMove = CCMoveTo.action(.3f, CGPoint.ccp(512,121.5f));
				}
				menu.runAction(mMove);
				mIsToolbarVisible=!mIsToolbarVisible;
				return true;
			}
		});
		menu.addChild(haha,10);
		
		cloudname = new ClickableSprite("storyking/storyking_logo.png");
		cloudname.setPosition(CGPoint.ccp(512, 723));
		container.addChild(cloudname);
		
		back = ClickableSprite.sprite("total/back.png");
		back.setIsTargetTouchEnabled(true);
		back.setPosition(CGPoint.ccp(48, 723));
		back.setClickListener(new BackButtonClickListener());
		container.addChild(back);
		
		//場景、人物、事物
		ClickableSprite select01 = ClickableSprite.sprite("storyking/storyking_select01.png");
		select01.setPosition(170, 174);
		select01.setIsTargetTouchEnabled(true);
		select01.setTargetTouchDispatcherPriority(0);
		select01.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
				// Skips the reload when people are already showing; the "StoryKingImage" key is
				// written by addRole, addThing and addScene.
				if (!AppSession.getInstance().getString("StoryKingImage").equals("people")) {
				removeAllItem();
				addRole();
				}
				return true;
			}
		});
		menu.addChild(select01,10);
		
		ClickableSprite select02 = ClickableSprite.sprite("storyking/storyking_select02.png");
		select02.setPosition(290, 174);
		select02.setIsTargetTouchEnabled(true);
		select02.setTargetTouchDispatcherPriority(0);
		select02.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
				if (!AppSession.getInstance().getString("StoryKingImage").equals("element")) {
					removeAllItem();
					addThing();
				}
				return true;
			}
		});
		menu.addChild(select02,10);
		
		ClickableSprite select03 = ClickableSprite.sprite("storyking/storyking_select03.png");
		select03.setPosition(410, 174);
		select03.setIsTargetTouchEnabled(true);
		select03.setTargetTouchDispatcherPriority(0);
		select03.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
				if (!AppSession.getInstance().getString("StoryKingImage").equals("bg")) {
					removeAllItem();
					addScene();
				}
				return true;
			}
		});
		menu.addChild(select03,10);

		ClickableSprite share = ClickableSprite.sprite("toolbar/icon_share.png");
		share.setPosition(890, 170);
		share.setIsTargetTouchEnabled(true);
		share.setTargetTouchDispatcherPriority(0);
		share.setClickListener(new ShareClickListener());
		menu.addChild(share,10);
		
		ClickableSprite clear = ClickableSprite.sprite("storyking/storyking_clear.png");
		clear.setPosition(790, 174);
		clear.setIsTargetTouchEnabled(true);
		clear.setTargetTouchDispatcherPriority(0);
		clear.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
				// Removes every placed image and resets the background image and its saved path;
				// only the screen changes, and the page in StoryKingList stays as it was until the
				// next save or swipe.
				movableSprites.clear();
				spriteContainer.removeAllChildren(true);
				background01.setTexture(CCTextureCache.sharedTextureCache().addImage(defBgFilePath));
				background01.getAddition().put("filePath", defBgFilePath);
				AppSession.getInstance().getLogin().showDialog("訊息","清除完成。","確定",new AlertDismissListener(),null,null);
				return true;
			}
		});
		menu.addChild(clear,10);
		
		ClickableSprite save = ClickableSprite.sprite("storyking/storyking_save.png");
		save.setPosition(696, 174);
		save.setIsTargetTouchEnabled(true);
		save.setTargetTouchDispatcherPriority(0);
		save.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
					saveStoryKing();
				return true;
			}
		});
		menu.addChild(save,10);
		
		eraser = ClickableSprite.sprite("storyking/eraser.png");
		eraser.setPosition(600, 172);
		eraser.setIsTargetTouchEnabled(true);
		eraser.setTargetTouchDispatcherPriority(0);
		eraser.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
				// Toggles eraser mode and swaps the icon to show it, building a new texture from
				// the bitmap on each toggle.
				bCleanTouchChild=!bCleanTouchChild;
				CCTexture2D texture=new CCTexture2D();
				if(bCleanTouchChild){
					texture.initWithImage(ImageLoader.loadBitmap("storyking/eraser_bk.png"));
				}else{
					texture.initWithImage(ImageLoader.loadBitmap("storyking/eraser.png"));
				}
				eraser.setTexture(texture);
				return true;
			}
		});
		menu.addChild(eraser,10);

		// Order matters: getFiles fills mFiles before addRole picks the people list, and pickTable
		// is still null here, so addRole skips its reload and the table loads once it is built
		// below.
		getFiles();
		addRole();

		// Flag 0 means the pages are read from the book directory, after which the flag is set to
		// 1; later builds, such as after a page swipe, use only the pages already in
		// StoryKingList.
		if (StoryKingList.getIsFirst() == 0) {
			loadStoryKing();
			StoryKingList.setIsFirst(1);
		} else {
			loadStoryKing2();
		}
		// Picker table 910 wide and 90 high (cell height 60 + 30), scrolling in direction 1 and
		// placed inside the toolbar.
		pickTable = TableView.create(this, CGSize.make(910, cell_height+30), ccColor4B.ccc4(0x00, 0x00, 0x00, 0x00));
		pickTable.scrollDirection = 1;
		pickTable.setDataSource(this);
		pickTable.setOffset(0);
		pickTable.setPosition(60, 15);
		menu.addChild(pickTable);
		pickTable.reloadData();
		
	}
	
	/**
	 * Reloads every saved page from disk into StoryKingList, then shows the current page.
	 */
	private void loadStoryKing() {
		Logger.info("loadStoryKing...");
		Book book = AppSession.getInstance().getBook();
		// A file named storyking.xml is deleted if present.
		File storyking = new File(book.getDirectory(), "storyking.xml");
		
		if(storyking.exists()){//存在則刪除
			storyking.delete();
		}
		
		File[] pages = book.getDirectory().listFiles();
		// storyking2.xml before storyking10.xml: by the length of the name, then by the name
		Arrays.sort(pages, (a, b) -> a.getName().length() != b.getName().length()
				? a.getName().length() - b.getName().length() : a.getName().compareTo(b.getName()));
		for(File folder:pages){
			
			// Each file whose name starts with storyking is read and passed to setloadStoryKing in
			// the sorted order; a file that fails to load is logged and skipped while the rest
			// still load.
			if (folder.getName().startsWith("storyking")) {
				
				if (folder.exists()) {//讀取storyking*.xml
					try {
						StoryKingList.setloadStoryKing(StoryFileStore.readFile(folder));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		loadStoryKing2();
		
	}
	
	/**
	 * Shows page pageCount - 1 from StoryKingList: the background first, then each saved image as
	 * a new movable sprite.
	 */
	private void loadStoryKing2() {
		
		Logger.info("loadStoryKing2...");
		
		// If the list has fewer pages than pageCount, the screen as it is now is stored as a new
		// page. When called from the constructor that is the default background with no images, so
		// with 2 saved pages and pageCount 3 an empty third page is appended.
		if (StoryKingList.getSaveList().size() < pageCount) {//目前頁面尚未存在時先存一頁
			saveStoryKingForEmptyList();
		}
		
		Document doc;
		try {
			
			DocumentBuilder db = XmlFactories.newDocumentBuilderFactory().newDocumentBuilder();
			
			
			if (StoryKingList.getSaveList().isEmpty()) {
				saveStoryKingForEmptyList();
			}
			
			// Any failure from here on, such as an unparsable page string or an unreadable image,
			// stops the remaining items of the page and is only logged.
			doc = db.parse(new ByteArrayInputStream(StoryKingList.loadStoryKing(pageCount - 1).getBytes()));
			
			Node node = XmlNodes.findChild(doc, "items");
			String bgFilePath = XmlNodes.getAttribute(node, "bgFilePath");
			if(bgFilePath.length()>0){
				CCTexture2D texture=null;
				// The default background loads through addImage and any other path through
				// addImageExternal; the path is recorded in both cases so a later save keeps it.
				if(bgFilePath.equals(defBgFilePath)){
					texture=CCTextureCache.sharedTextureCache().addImage(bgFilePath);
					background01.getAddition().put("filePath", bgFilePath);
				}else{
					texture=CCTextureCache.sharedTextureCache().addImageExternal(bgFilePath);
					background01.getAddition().put("filePath", bgFilePath);
				}
				Logger.error("texture:"+(texture==null)+", getContentSize:"+(texture==null?null:texture.getContentSize()));
				if(texture!=null){
					background01.setTexture(texture);
					background01.setPosition(winSize.width / 2, winSize.height / 2);
				}
			}
			for (Node child: XmlNodes.getChildren(node, "item")) {
				String filePath = XmlNodes.getAttribute(child, "filePath");
				// Missing or unparsable values fall back to x 640, y 379, scale 1, rotation 1 and
				// z-order 0.
				Node pos=XmlNodes.findChild(child, "position");
				String xS=XmlNodes.getAttribute(pos, "x");
				float x=640;
				try{
					x=Float.parseFloat(xS);
				}catch(Exception ex){
					
				}
				String yS=XmlNodes.getAttribute(pos, "y");
				float y=379;
				try{
					y=Float.parseFloat(yS);
				}catch(Exception ex){
					
				}
				String scaleS=XmlNodes.getAttribute(XmlNodes.findChild(child, "scale"), "value");
				float scale=1.0f;
				try{
					scale=Float.parseFloat(scaleS);
				}catch(Exception ex){
				}
				String rotationS=XmlNodes.getAttribute(XmlNodes.findChild(child, "rotation"), "value");
				float rotation=1.0f;
				try{
					rotation=Float.parseFloat(rotationS);
				}catch(Exception ex){
				}
				String zorderS=XmlNodes.getAttribute(XmlNodes.findChild(child, "zorder"), "value");
				int zorder=0;
				try{
					zorder=Integer.parseInt(zorderS);
				}catch(Exception ex){
				}
				
				// Each image is reloaded from its saved absolute path through addImageExternal.
				ClickableSprite sprite = new ClickableSprite(
						CCTextureCache.sharedTextureCache().addImageExternal(filePath));
				sprite.setScale(scale);
				sprite.setPosition(x,y);
				sprite.setRotation(rotation);
				sprite.setIsTargetTouchEnabled(true);
				sprite.setDraggingEnabled(true);
				sprite.setMultiTouchRotateEnabled(true);
				sprite.setMultiTouchScaleEnabled(true);
				sprite.getAddition().put("filePath", filePath);
				sprite.setClickListener(moveableSpriteListener);
				// The saved z-order is used by addChild, but moveableReorderToTopOnSprite then
				// renumbers every image by its list position, so the final drawing order follows
				// the order of the item elements.
				spriteContainer.addChild(sprite, zorder);
				movableSprites.add(sprite);
				moveableReorderToTopOnSprite(sprite);
			}
		} catch (Exception em) {
			em.printStackTrace();
		}
	}

	/**
	 * Writes every page to the book directory as storyking1.xml, storyking2.xml and so on.
	 */
	private void saveStoryKing() {
		Book book = AppSession.getInstance().getBook();
		File[] fileList=book.getDirectory().listFiles();
		// All files starting with storyking are removed first, so page files beyond the new count
		// disappear; if a write fails the loop stops, and only the pages written before it exist
		// on disk.
		for(File file:fileList){//刪除所有storyking*
			if(file.getName().startsWith("storyking")){
				file.delete();
			}
		}
		// The current screen is stored into the list first, so the files include the latest
		// changes to this page.
		saveStoryKing2();
		int num = 1;
		while (num <= StoryKingList.getSavefileSize()) {
			try {
				File storyking=new File(book.getDirectory(), "storyking"+num+".xml");
				// File number num holds list index num - 1.
				StoryFileStore.writeFile(storyking, StoryKingList.getSavefile(Integer.valueOf(num)-1));
				num++;

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				AppSession.getInstance().getLogin().showToast("儲存失敗");
				return;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				AppSession.getInstance().getLogin().showToast("儲存失敗");
				return;
			} catch (IOException e) {
				e.printStackTrace();
				AppSession.getInstance().getLogin().showToast("儲存失敗");
				return;
			} catch (NullPointerException e) {
				e.printStackTrace();
				AppSession.getInstance().getLogin().showToast("儲存失敗");
				return;
			}
		}
		AppSession.getInstance().getLogin().showToast("儲存成功");
	}

	/**
	 * Serialises the background path and every placed image (position, scale, rotation, z-order)
	 * into one XML string and stores it as page pageCount - 1. It is passed to nextPage when the
	 * list is shorter than pageCount; otherwise it overwrites that index. On error a failure toast
	 * is shown and the list is left unchanged.
	 */
	private void saveStoryKing2() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "items");
			
			String bgFilePath=(String)background01.getAddition().get("filePath");
			serializer.attribute("", "bgFilePath", bgFilePath);
			
			for (ClickableSprite node : movableSprites) {
				Logger.info("node=" + node.getAddition().get("filePath"));
				{
					serializer.startTag("", "item");
					serializer.attribute("", "filePath", (String)node.getAddition().get("filePath"));
					serializer.startTag("", "position");
					// %f writes six decimals, so x 512 is stored as "512.000000", which
					// loadStoryKing2 reads back with Float.parseFloat.
					serializer.attribute("", "x", String.format("%f", node.getPosition().x));
					serializer.attribute("", "y", String.format("%f", node.getPosition().y));
					serializer.endTag("", "position");
					serializer.startTag("", "scale");
					serializer.attribute("", "value", String.format("%f", node.getScale()));
					serializer.endTag("", "scale");
					serializer.startTag("", "rotation");
					serializer.attribute("", "value", String.format("%f", node.getRotation()));
					serializer.endTag("", "rotation");
					serializer.startTag("", "zorder");
					serializer.attribute("", "value", String.format("%d", node.getZOrder()));
					serializer.endTag("", "zorder");
					serializer.endTag("", "item");
				}
			}
			serializer.endTag("", "items");
			serializer.endDocument();
			String buff=writer.toString();
			if (StoryKingList.getSaveList().size() < pageCount) {
				StoryKingList.nextPage(buff);
			}
				else{
					StoryKingList.getSaveList().set(pageCount-1, buff);
				}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			AppSession.getInstance().getLogin().showToast("儲存失敗");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			AppSession.getInstance().getLogin().showToast("儲存失敗");
		} catch (IOException e) {
			e.printStackTrace();
			AppSession.getInstance().getLogin().showToast("儲存失敗");
		}  catch (NullPointerException e) {
			e.printStackTrace();
			
			AppSession.getInstance().getLogin().showToast("儲存失敗");
		
		}
	}

	/**
	 * Builds the same XML as saveStoryKing2 but always passes it to StoryKingList.nextPage and
	 * only logs errors; loadStoryKing2 uses it to create an entry for the page before parsing it.
	 */
	private void saveStoryKingForEmptyList() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", "items");
			String bgFilePath=(String)background01.getAddition().get("filePath");
			serializer.attribute("", "bgFilePath", bgFilePath);
			
			for (ClickableSprite node : movableSprites) {
				Logger.info("node=" + node.getAddition().get("filePath"));
				{
					serializer.startTag("", "item");
					serializer.attribute("", "filePath", (String)node.getAddition().get("filePath"));
					serializer.startTag("", "position");
					serializer.attribute("", "x", String.format("%f", node.getPosition().x));
					serializer.attribute("", "y", String.format("%f", node.getPosition().y));
					serializer.endTag("", "position");
					serializer.startTag("", "scale");
					serializer.attribute("", "value", String.format("%f", node.getScale()));
					serializer.endTag("", "scale");
					serializer.startTag("", "rotation");
					serializer.attribute("", "value", String.format("%f", node.getRotation()));
					serializer.endTag("", "rotation");
					serializer.startTag("", "zorder");
					serializer.attribute("", "value", String.format("%d", node.getZOrder()));
					serializer.endTag("", "zorder");
					serializer.endTag("", "item");
				}
			}
			serializer.endTag("", "items");
			serializer.endDocument();
			
			StoryKingList.nextPage(writer.toString());
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		}  catch (NullPointerException e) {
			e.printStackTrace();
			
		
		}
	}

	/**
	 * Builds a fresh scene around a new layer; every page change comes through here, so the
	 * constructor runs again and reads the current page count.
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCNode layer = new StoryKingLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}
	
	/**
	 * Shows the people images in the picker and records "people" as the active category, which the
	 * select buttons and the cell touch handler read. The table is reloaded only if it has been
	 * created.
	 */
	public void addRole() {
		currentItems = mFiles.get("people");
		if (pickTable!=null) {
			pickTable.reloadData();
		}
		AppSession.getInstance().putString("StoryKingImage", "people");
	}
	
	/**
	 * Same as addRole for the "bg" category; picking from it replaces the background instead of
	 * adding an image.
	 */
	public void addScene() {
		currentItems = mFiles.get("bg");
		if (pickTable!=null) {
			pickTable.reloadData();
		}
		AppSession.getInstance().putString("StoryKingImage", "bg");
	}
	
	/**
	 * Same as addRole for the "element" category.
	 */
	public void addThing() {
		currentItems = mFiles.get("element");
		if (pickTable!=null) {
			pickTable.reloadData();
		}
		AppSession.getInstance().putString("StoryKingImage", "element");
	}
	
	/**
	 * Builds each category list from two folders under the template directory. When both exist,
	 * the book's own "<bookId>-story/<category>" files come first, followed by the shared
	 * "storyking/<category>" files, so 3 book images and 5 shared ones give an 8-entry list. If
	 * only the book folder exists, it alone is used. If the book folder is absent, the shared
	 * folder is listed, and the entry is null when that is missing too.
	 */
	public void getFiles(){
		String templetPath = "storyking";
		File templetDir = new File(ImageLoader.getTemplateDir(), templetPath);
		Logger.info("templetPath=" + templetDir);
		
		String templetPath_bookStroy = AppSession.getInstance().currentBookId+"-story";
		File templetDir_bookStory = new File(ImageLoader.getTemplateDir(), templetPath_bookStroy);
		Logger.info("templetPath-bookStroy=" + templetDir_bookStory);
		
		File[] fileList;
		File[] myFileList;
		
		File pathPeople = new File(templetDir_bookStory, "people");
		if(pathPeople.exists()) {
			File pathPeopleTemplate = new File(templetDir, "people");
			Logger.info("templetPath");
			if(pathPeopleTemplate.exists()) {
			ArrayList<File> myList = new ArrayList<File>();
				myFileList = pathPeople.listFiles();
				myList = new ArrayList<File>(Arrays.asList(myFileList));
				myList.addAll(Arrays.asList(pathPeopleTemplate.listFiles()));
				
				Logger.info("myFile-people=" + myList.size());
				fileList = (File[])myList.toArray(new File[myList.size()]);
			}	
			else {
				fileList = pathPeople.listFiles();	
			}
		
			
		}
		else {
			File pathPeople_wrong = new File(templetDir, "people");
			 fileList = pathPeople_wrong.listFiles();
		}
		
		mFiles.put("people", fileList);
		
		File pathBg = new File(templetDir_bookStory, "bg");
		if(pathBg.exists()) {
			File pathBgTemplate = new File(templetDir, "bg");
			if(pathBgTemplate.exists()) {
			ArrayList<File> myList = new ArrayList<File>();
			myFileList = pathBg.listFiles();
			myList = new ArrayList<File>(Arrays.asList(myFileList));
			myList.addAll(Arrays.asList(pathBgTemplate.listFiles()));
			myFileList = (File[])myList.toArray(new File[myList.size()]);
			fileList = myFileList;
		}	else {
			fileList = pathBg.listFiles();
		 }
		}
		 
		else {
			File pathBg_wrong = new File(templetDir, "bg");
			 fileList = pathBg_wrong.listFiles();	
		}
		 mFiles.put("bg", fileList);
		
		File pathElement = new File(templetDir_bookStory, "element");
		if(pathElement.exists()) {
			File pathElementTem = new File(templetDir, "element");
			if(pathElementTem.exists()) {
				ArrayList<File> myList = new ArrayList<File>();
				myFileList = pathElement.listFiles();
				myList = new ArrayList<File>(Arrays.asList(myFileList));
				myList.addAll(Arrays.asList(pathElementTem.listFiles()));
				Logger.info("myFile-element=" + myList.size() + "---path=" + pathElement);
				myFileList = (File[])myList.toArray(new File[myList.size()]);
				fileList = myFileList;
			}	else {
				fileList = pathElement.listFiles();
			}
		} else {
			File pathElement_wrong = new File(templetDir, "element");
			fileList = pathElement_wrong.listFiles();
		}
		mFiles.put("element", fileList);
	}
	
	@Override
	public CGSize cellSizeForTable(TableView table) {
		return CGSize.make(cell_width, cell_height);
	}
	
	@Override
	public TableCell tableCellAtIndex(TableView table, int idx) {
		// Reuses a dequeued cell after emptying it, or makes a new one, so every call rebuilds the
		// cell's content.
		CellContainer cell = (CellContainer)table.dequeueCell();
		Logger.error("idx:"+idx);
		if (cell==null) {
			cell = new CellContainer();
		}else{
			cell.removeAllChildren(true);
		}

		// The touch area is cell_gap*2 + cell_width = 10 + 70 = 80 wide and 60 high, and the
		// preview is centred in it at (40, 30).
		float itemWidth=cell_gap*2+cell_width;
		ClickableSprite sprite = ClickableSprite.sprite(ccColor4B.ccc4(0x00, 0x00, 0x00, 0x00) ,
				CGSize.make(itemWidth, cell_height));
		sprite.setIsTargetTouchEnabled(true);
		cell.addContent(sprite);

		File file=currentItems[idx];
		ClickableSprite child=ClickableSprite.sprite(file.getParent(), file.getName());
		child.getAddition().put("filePath", file.getAbsolutePath());
		child.setPosition(0.5f*itemWidth, 0.5f*cell_height);
		CGSize cs=child.getContentSize();
			// Each axis takes the smaller of the ratio and its inverse, and the final scale is the
			// smaller of the two axes, so it never exceeds 1. For a 120x90 image, width gives
			// min(2, 0.5) = 0.5 and height gives min(1.5, 0.67) = 0.67, so the scale is 0.5 and
			// the preview is 60x45.
			float scale=Math.min(cs.width/preview_width, preview_width/cs.width);
			scale=Math.min(scale,Math.min(cs.height/cell_height, cell_height/cs.height));
			child.setScale(scale);
		
		// Not swallowing touches lets the same touch continue to other touch targets below the
		// preview.
		child.setSwallowsTargetTouches(false);
		child.setIsTargetTouchEnabled(true);
		child.setTargetTouchDispatcherPriority(0);
		child.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return true;
			}

			@Override
			public void onCancel() {
				
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent evt) {
				
				String filePath=(String)sprite.getAddition().get("filePath");
				// With "bg" active, the tapped image becomes the background and its absolute path
				// is recorded for saving. With "people" or "element", a new movable copy sharing
				// the preview texture is placed at screen centre (512, 384) and brought to the
				// top. Any other value does nothing.
				if(!AppSession.getInstance().getString("StoryKingImage").equals("people") && !AppSession.getInstance().getString("StoryKingImage").equals("element")){
					if(AppSession.getInstance().getString("StoryKingImage").equals("bg")){
						background01.setTexture(sprite.getTexture());
						background01.getAddition().put("filePath", filePath);
					}
				}else{
					ClickableSprite child = ClickableSprite.sprite(sprite.getTexture());
					child.setPosition(512, 384);
					child.setIsTargetTouchEnabled(true);
					child.setTargetTouchDispatcherPriority(1);
					child.setDraggingEnabled(true);//啟用拖動
					child.setMultiTouchRotateEnabled(true);
					child.setMultiTouchScaleEnabled(true);
					child.getAddition().put("filePath", filePath);
					
					child.setClickListener(moveableSpriteListener);
					// Added without a z-order; moveableReorderToTopOnSprite then gives it the
					// highest z-order and the lowest priority number.
					spriteContainer.addChild(child);
					movableSprites.add(child);
					moveableReorderToTopOnSprite(child);
				}
				return false;
			}
		});
		sprite.addChild(child);
		return cell;
	}

	@Override
	public int numberOfCellsInTableView(TableView table) {
		// A category whose folders are missing leaves currentItems null; the resulting exception
		// is caught here and the table shows no cells.
		try {
			return currentItems.length;
		} catch (Exception e) {
			Logger.error("Should not has an error occurred!! bookId:"+AppSession.getInstance().currentBookId);
			return 0;
		}
	}

	@Override
	public void tableCellTouched(TableView table, TableCell cell) {
		
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Registers with the session only while the layer is on stage; onExit removes it again.
		AppSession.getInstance().addListener(this);
	}
	
	@Override
	public void onExit() {
		super.onExit();
		AppSession.getInstance().removeListener(this);
	}
	
	@Override
	public void onSwipe(CCSprite sprite, int touches, int direction) {
		Logger.info("onSwipe");
		switch (direction) {
		case 2 :
			// On the last page, direction 2 needs two swipes to add a page: the first only warns
			// and sets getpageCount2 to 1. Otherwise, for example on page 2 of 3, the count
			// becomes 3 and this page is saved at index pageCount - 1. The field itself does not
			// change, so the order of these two calls has no effect on the save. The new layer
			// appends an empty page if the next page does not exist yet.
			if (StoryKingList.getSaveList().size() == pageCount && StoryKingList.getpageCount2() == 0) {
				AppSession.getInstance().getLogin().showMessage("再次滑動新增頁面");
				StoryKingList.setpageCount2(1);
			} else {
				StoryKingList.setPainContentCount(pageCount + 1);
				saveStoryKing2();
				AppSession.getInstance().getLogin().showMessage(String.valueOf(pageCount+1));
				StoryKingList.setpageCount2(0);
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, scene()));
			}
			break;
			
		case 3 :
			// Direction 3 saves this page and goes back one page; on page 1 it only shows the page
			// number.
			if (pageCount == 1) {
				AppSession.getInstance().getLogin().showMessage(String.valueOf(pageCount));
			} else {
				saveStoryKing2();
				StoryKingList.setPainContentCount(pageCount-1);
				AppSession.getInstance().getLogin().showMessage(String.valueOf(pageCount-1));
				CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, scene()));
			}
			break;
			
		default:
			// Any other direction deletes the current page. On page 1, index 0 is removed without
			// saving, and page 1 is rebuilt from whatever is now at index 0, or as a new empty
			// page if none is left. Otherwise the page is saved, the count drops by one and index
			// pageCount - 1 is removed; for example, on page 3 index 2 is removed and page 2 is
			// shown.
			if (pageCount == 1) {
				StoryKingList.setpageCount2(0);
				AppSession.getInstance().getLogin().showMessage(String.valueOf(pageCount));
				StoryKingList.removePage(pageCount - 1);
				CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, scene()));
			} else {
				StoryKingList.setpageCount2(0);
				saveStoryKing2();
				StoryKingList.setPainContentCount(pageCount - 1);
				StoryKingList.removePage(pageCount - 1);
				AppSession.getInstance().getLogin().showMessage(String.valueOf(pageCount-1));
				CCDirector.sharedDirector().replaceScene(CCSlideInLTransition.transition(0.5f, scene()));
			}
			break;
		}
	}
	
	/**
	 * 把移動圖片置頂
	 * @param sprite
	 */
	protected void moveableReorderToTopOnSprite(ClickableSprite sprite) {
		// Expects sprite to be in the list already: imgCount is taken before the move, and the
		// loop covers only the first imgCount entries.
		int imgCount = movableSprites.size();
		if (imgCount==0) return;
		
		// Moving the sprite to the end makes it last, and each index i then gets touch priority
		// imgCount - i and z-order i. Clicking a in [a, b, c] gives [b, c, a] with priorities 3,
		// 2, 1 and z-orders 0, 1, 2. That leaves a drawn on top and, since lower cocos2d priority
		// numbers receive touches first, touched first.
		movableSprites.remove(sprite);
		movableSprites.add(sprite);
		// 將圖片運用移動排序
		for (int i=imgCount-1; i>=0; i--) {
			final ClickableSprite img = movableSprites.get(i);
			img.setTargetTouchDispatcherPriority(imgCount-i);
			spriteContainer.reorderChild(img, i);
		}
	}
	
	/**
	 * Removes any toolbar children tagged 1000 through 3999, with one removeChildByTag call per
	 * tag.
	 */
	public void removeAllItem(){
		for(int i=1000;i<4000;i++){
			menu.removeChildByTag(i, true);
		}
	}

	

}
