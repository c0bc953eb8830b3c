/*
 * Shows one page of the session's book as a cocos2d layer: the constructor builds the page sprite
 * and draws the page's images, hotspots, labels and touch areas on it, and
 * onEnterTransitionDidFinish starts music and the page sound. Swipes and clicks on the page sprite
 * turn pages by moving the book's current index and replacing the scene with a fresh instance of
 * the running layer's class, so every page is a new layer. The session's isBgPlaying flag is
 * shared across those layers, so background music starts once per book and beforeExitBook stops
 * it. Subclasses override finishReading and goPreviousLayer to leave the book.
 */
package tw.com.gardatro.layer.pageview;

import a8.PageAudioSource;
import a8.PageSource;

import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.Toast;

import b8.AudioManager;
import b8.Logger;

import j7.AppSession;

import java.util.ArrayList;
import java.util.Calendar;

import n7.FlowRequest;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.transitions.CCSlideInRTransition;
import org.cocos2d.types.CGPoint;

import q7.DownloadManager;

import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.OnSpriteSwipeListener;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;
import v7.Page;

import w7.PageElement;
import w7.PageHotspot;
import w7.PageImage;
import w7.PageLabel;
import w7.PageSound;
import w7.PageTouchArea;

public class PageViewLayer
	extends ASRunScenesListener
	implements OnSpriteSwipeListener, OnSpriteClickListener
{
	/**
	 * Tag of the back button.
	 */
	private static final int BACK_SPRITE = 0x02;
	
	public static CCScene scene() {
		CCScene s = CCScene.node();
		CCNode l = new PageViewLayer();
		l.setTag(9527);
		// The tag lets newScene find this layer in the running scene.
		s.addChild(l);
		return s;
	}
	
	protected Book book;
	protected Page page;
	protected ClickableSprite bg_node;
	protected ClickableSprite mGoBack = null;
	
	/**
	 * Cleared while a page change or exit is under way, so onClick does nothing until a new layer
	 * is built.
	 */
	protected boolean mCanClick = true;
	/**
	 * Set from outside, for example by a toolbar, while fast paging is showing; it blocks element
	 * clicks and swipes.
	 */
	public boolean bFastPagingBlocker = false;
	
	/**
	 * Zero-pads one-digit numbers to two characters: 7 becomes "07", while 12 stays "12".
	 */
	private String format(int digit) {
		String val = "" + digit;
		if (val.length() == 1)
			val = "0" + val;
		return val;
	}
	
	public PageViewLayer() {
		setTag(9527);
		book = AppSession.getInstance().getBook();
		Logger.log("bookId:" + book.getBookId());
		Logger.log("page:" + page);
		// The page is chosen by the book's current index, so the index must be set before a new
		// layer is constructed.
		page = book.getPage(book.getCurrentPageIndex());
		// The page notifies this layer; onExit removes the registration and onEnter restores it.
		page.getListeners().add(this);// register listener
		
		mGoBack = new ClickableSprite("total/back.png");
		mGoBack.setPosition(CGPoint.ccp(48, 723));
		mGoBack.setTag(BACK_SPRITE);
		mGoBack.setIsTouchEnabled(true);
		// The button is drawn partly transparent and hidden until a click or the enter transition
		// shows it.
		mGoBack.setOpacity(155);
		mGoBack.setVisible(false);
		mGoBack.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent e) 
			{
				// A touch on the button leaves at once: it stops music if it is playing, then runs
				// the subclass's goPreviousLayer.
				beforeExitBook();
		
				goPreviousLayer();
		
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite sprite) {
				return false;
			}

		});
		
		// the page's picture, centred: the node the page is built on, swiped to turn the page
		ClickableSprite pageSprite = ClickableSprite.sprite(page.getFile().getParent(), page.getFileName());
		pageSprite.setPosition(CCDirector.sharedDirector().winSize().width/2, CCDirector.sharedDirector().winSize().height/2);
		pageSprite.setIsTouchEnabled(true);
		pageSprite.setCanSwipe(true);
		addChild(pageSprite, 0, 1005001);
		// bg_node is the node every page element is drawn on and the one the swipe handler
		// watches.
		bg_node = (ClickableSprite) this.getChildByTag(1005001);
		// Added onto the page sprite, so the button slides with the page during transitions.
		bg_node.addChild(mGoBack, 10000);
		
		ClickableSprite sidebg = new ClickableSprite("total/sidebg.png");
		sidebg.setPosition(CCDirector.sharedDirector().winSize().width/2.0f, CCDirector.sharedDirector().winSize().height/2.0f);
		// z-order 102 puts the side frame above the page sprite at 0.
		addChild(sidebg, 102);
		
		// The page's images, hotspots, labels and attached touch areas are drawn first, then the
		// generic elements are attached, all onto bg_node.
		ArrayList<PageElement> arr = page.getImages();
		for (PageElement e : arr)
			((PageImage) e).show(bg_node);
		
		arr = page.getHotspots();
		for (PageElement e : arr)
			((PageHotspot) e).show(bg_node);
		
		arr = page.getLabels();
		for (PageElement e : arr)
			((PageLabel) e).show(bg_node);
		
		arr = page.getAttachedTouchAreas();
		for (PageElement e : arr)
			((PageTouchArea) e).attachArea(bg_node);
		
		arr = page.getElements();
		for (PageElement e : arr)
			e.attach(bg_node);
	}
	
	public void beforeExit() {
		stopActions();
	}
	
	/**
	 * Acts only while background music is marked as playing, and clears the flag so the next book
	 * starts its music again.
	 */
	public void beforeExitBook() {
		
		if(AppSession.getInstance().isBgPlaying()){
		
			AppSession.getInstance().setBgPlaying(false);
		
			stopActions();
		
			SoundEngine.sharedEngine().realesAllEffects();

			SoundEngine.sharedEngine().realesAllSounds();
		
			// Drops the current page's texture from the shared cache.
			CCTextureCache.sharedTextureCache().removeTexture(bg_node.getTexture());
		}
	}
	
	/**
	 * Builds a new scene holding a fresh instance of the running layer's class, so a subclass such
	 * as MagPageViewLayer stays the same type across pages.
	 */
	private CCScene newScene() 
	{
		CCNode l = CCDirector.sharedDirector().getRunningScene();
		
		CCScene newScene = null;
		
		try {
			
			// If the running scene has no child tagged 9527, l becomes null, l.getClass() throws,
			// and the catch leads to the plain PageViewLayer below.
			l = l.getChildByTag(9527);
			
			Logger.log("l:" + (l == null));
			
			Class<?> clz = l.getClass();
			Class<?>[] args = {};
			Object arguments[] = {};
			Object newLayer = clz.getConstructor(args).newInstance(arguments);
			// the running layer's class needs a no-argument constructor
			newScene = CCScene.node();
			
			((CCNode)newLayer).setTag(9527);
			
			newScene.addChild((CCNode)newLayer);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Logger.error( "error:"+e.getMessage() );
		}
		
		// Fallback when reflection fails: a plain PageViewLayer, which drops any subclass
		// behaviour.
		if(newScene==null){
			newScene = CCScene.node();
			CCNode newLayer = new PageViewLayer();
			newLayer.setTag(9527);
			newScene.addChild(newLayer);
		}
		
		return newScene;
	}
	
	/**
	 * The base layer has no end-of-book action; returning false makes nextPage enable clicks
	 * again.
	 */
	protected boolean finishReading() {
		return false;
	}
	
	protected String getEndTime() {
		Calendar calendar = Calendar.getInstance();

		int year   = calendar.get(Calendar.YEAR);
		int month  = calendar.get(Calendar.MONTH);
		int day    = calendar.get(Calendar.DAY_OF_MONTH);
		int hour   = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND); 
		
		// Calendar.MONTH counts from 0, hence month + 1; with a four-digit year the result is a
		// 14-character yyyyMMddHHmmss string.
		return String.valueOf(year) + format(month + 1) + format(day) + format(hour) + format(minute) + format(second);
	}
	
	/**
	 * The base version does not change the scene; subclasses call it and then replace the scene
	 * themselves.
	 */
	protected void goPreviousLayer() 
	{
		beforeExit();
		
		mCanClick = false;
		
		AppSession.getInstance().putBoolean("isFromPageView", true);
		
		DownloadManager.enqueue(new FlowRequest(new BookFlowStep(AppSession.getInstance().currentBookId)));
	}
	
	protected void loadPage(boolean next) {
		stopActions();
		
		mCanClick = false;
		// The index is moved before newScene, because the new layer's constructor reads the
		// current page from the book.
		book.setCurrentPage(book.getCurrentPageIndex() + (next ? 1 : -1));
		
		if (next) {
			// The next page slides in from the right and the previous page from the left.
			CCDirector.sharedDirector().replaceScene( CCSlideInRTransition.transition(0.5f, newScene()) );
		} else {
			CCDirector.sharedDirector().replaceScene( CCSlideInLTransition.transition(0.5f, newScene()) );
		}
	}
	
	protected void menuClickLoadPage() {
		Logger.error("menuClickLoadPage...");
		beforeExit();
		mCanClick = false;
		// Rebuilds the scene for whatever page index the book now holds, with no slide transition.
		CCDirector.sharedDirector().replaceScene( newScene() );
	}
	
	protected void nextPage() {
		mCanClick = false;
		if (book.hasNextPage()) {
			loadPage(true);
		} else {
			// 書本結束
			beforeExitBook();
			// A subclass returning true keeps clicks disabled while it leaves the book.
			if (!finishReading()) {
				mCanClick = true;
			}
		}
	}
	
	@Override
	public void onClick(CCSprite sprite, int id) {
		
		if(!mCanClick)
			return;
		
		// A click on the page itself only shows the back button and restarts its 10-second hide
		// timer.
		if(id == 1005001)
		{
			mGoBack.setVisible(true);
			unschedule(backInvisiableCb);
			schedule(backInvisiableCb, 10.0f);
		}
		else if(bFastPagingBlocker)
		{
		}
		else{
			CCSprite q = (CCSprite)this.getChildByTag(1005001);
			ArrayList<PageElement> arr = page.getTouchAreas();
			
			for (PageElement e1 : arr) {
				PageTouchArea a = (PageTouchArea) e1;
				
				// Only touch areas whose id equals the clicked id are shown.
				if(a.getId() == id){
					a.show(q);
				}
			}
			
			arr = page.getHotspots();
			for (PageElement e1 : arr) {
				PageHotspot a = (PageHotspot) e1;
				// Every hotspot receives the click and the id, leaving any matching to the
				// hotspot.
				a.onClick(q, id);
			}
			
			arr = page.getImages();
			// All images are shown again after every element click.
			for (PageElement e : arr)
				((PageImage) e).show(q);

		}
	}

	public void onEnter() 
	{
		super.onEnter();
		// Re-registers the listener that onExit removed, so a re-entered layer still receives page
		// events.
		if (!page.getListeners().contains(this))
			page.getListeners().add(this);
		// One-based page number for the toast: index 0 shows as page 1.
		int currentPage = book.getCurrentPageIndex() + 1;
		final Activity activity = AppSession.getInstance().getLogin();
		// A Toast must be shown from the Android UI thread, hence runOnUiThread.
		activity.runOnUiThread(new Runnable()
		{
			public void run() {
				Toast.makeText(activity, "第"+currentPage+"頁" , Toast.LENGTH_SHORT).show();
			}
		});
		Logger.debug("onEnter...");
	}

	public void onEnterTransitionDidFinish() 
	{
		super.onEnterTransitionDidFinish();
		
		ArrayList<PageElement> arr = page.getEnterTouchAreas();
		for (PageElement e : arr) {
			PageTouchArea tp = (PageTouchArea) e;
			tp.show(bg_node);
		}
		
		// The back button is shown on entry; in this class only onClick and subclasses schedule
		// its hiding.
		mGoBack.setVisible(true);
		
		// Book-level music starts only if no earlier page of this book has started it.
		if(!AppSession.getInstance().isBgPlaying()){

			AppSession.getInstance().setBgPlaying(true);
			
			Book b = book;
			if (b != null) {
				// The book's background audio source, played looping from its file path.
				PageSource sound = (PageAudioSource) b.getSource(b.getPageKey().getBackgroundKey());
				
				if (sound != null) {
					Uri uri = Uri.parse("file://" + sound.getPath());
					SoundEngine.sharedEngine()
						.playBackgroundSound(
								CCDirector.sharedDirector().getActivity(), uri,
								true,
								null);
				}
			}
		}
		
		// The page's own sound plays on every page, whatever the music flag says.
		playBackgroundSound(page, book.getCurrentPageIndex());
	}
	
	public void onExit() {
		Logger.debug("onExit..");
		// Pairs with the registration in the constructor and onEnter.
		page.getListeners().remove(this);
		stopAllActions();
		super.onExit();
	}

	protected void playBackgroundSound(Page p, int pageIndex) 
	{
		Logger.log("page index:" + pageIndex);
		// The sound key comes from the book's page key, so every page looks up its sound under the
		// same key.
		String key = book.getPageKey().getSoundKey();
		PageSound sound = (PageSound) p.getSound(key);
		if (sound != null)
			sound.play(this);
	}
	
	public void replayBgSound() {
		playBackgroundSound(page, book.getCurrentPageIndex());
	}
	
	protected void previousPage() {
		mCanClick = false;
		if (book.hasPreviousPage()) {
			loadPage(false);
		} else {
			// On the first page the swipe is ignored and clicks are enabled again.
			mCanClick = true;
		}
	}

	@Override
	public void onSwipe(CCSprite sprite, int id, int d) 
	{
		if(bFastPagingBlocker)
		{
		}
		else if(id == 1005001)
		{
			// A direction of 2 turns to the next page and 3 to the previous one; other values are
			// ignored.
			if (d == 2) {
				nextPage();
				// The texture is dropped after nextPage, which has already built the next scene or
				// finished the book.
				CCTextureCache.sharedTextureCache().removeTexture(bg_node.getTexture());
			} else if (d == 3) {
				previousPage();
				CCTextureCache.sharedTextureCache().removeTexture(bg_node.getTexture());
			}
		}
	}
	
	void stopActions() {
		// Stops running actions on every element drawn on the page sprite.
		for (CCNode node : bg_node.getChildren()) {
			if (node != null) {
				node.stopAllActions();
			}
		}
		// Passes the last played sound id and the background sound id to releaseSoundWithoutId.
		SoundEngine.sharedEngine().releaseSoundWithoutId(SoundEngine.sharedEngine().getLastPlaySoundId(),
				SoundEngine.sharedEngine().getBackgroundSoundId());
		SoundEngine.sharedEngine().stopSound();
		SoundEngine.sharedEngine().stopEffect();
		// Also stops everything held by the app's AudioManager.
		AudioManager.getInstance().stopAll();
	}
	
	/**
	 * A one-shot timer: it unschedules itself, so the back button is hidden once, 10 seconds after
	 * scheduling.
	 */
	UpdateCallback backInvisiableCb = new UpdateCallback() {
		
		@Override
		public void update(float dt) {
			PageViewLayer l = PageViewLayer.this;
			l.unschedule(this);
			l.mGoBack.setVisible(false);
		}

	};
	
	/**
	 * A one-shot timer that turns to the next page when scheduled.
	 */
	UpdateCallback pagingMeCb = new UpdateCallback() {
		
		@Override
		public void update(float dt) {
			PageViewLayer l = PageViewLayer.this;
			l.unschedule(this);
			l.nextPage();
		}

	};


}
