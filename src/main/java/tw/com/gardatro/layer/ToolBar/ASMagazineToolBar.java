package tw.com.gardatro.layer.ToolBar;

import android.database.Cursor;
import android.view.MotionEvent;

import b8.ImageLoader;

import j7.AppSession;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import t7.AttachmentList;

import tw.com.gardatro.layer.OnSpriteClickListener;
import tw.com.gardatro.layer.ToolBar.menu.ASPagePreviewClickListener;
import tw.com.gardatro.layer.ToolBar.menu.ASPagePreviewLayer;
import tw.com.gardatro.layer.pageview.MagPageViewLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

import v7.Book;

/**
 * Toolbar of a magazine: page thumbnails (with the bookmarked pages marked), the bookmark of the
 * current page, the drawing toggle (sent to the handler as click 230010), mute, and a badge that
 * shows when the magazine has attachments. Laid out like the story and poem toolbars: a transparent
 * 1024x139 node whose handle (tag 1005100) slides it between y 69 and -10 unless always visible.
 */
public class ASMagazineToolBar extends ClickableSprite implements OnSpriteClickListener, ASPagePreviewClickListener
{
	private static final int MAGAZINE_TOOLBAR_TOUCHRECT = 1005100;
	private static final int MAGAZINE_TOOLBAR_FASTPAGE = 1005101;
	private static final int MAGAZINE_TOOLBAR_BOOKMARK = 1005105;
	private static final int MAGAZINE_TOOLBAR_MUTE = 1005106;
	private static final int MAGAZINE_TOOLBAR_DRAW = 230010;
	private static final int MAGAZINE_TOOLBAR_BRAIN = 1005113;

	private static final int MAGAZINE_FASTPAGE_PREVIEW_PANEL = 20004;

	private boolean mToolbarVisible;
	private final boolean mIsAlwaysVisible;
	private boolean mPagesShown = false;
	private ASMagazineToolBarHandler mHandler;
	private final ClickableSprite iconMute;
	private final CCSprite iconBrain;
	private final ClickableSprite mTouchOutterSpaceSfSprite;

	public ASMagazineToolBar(boolean toolbarVisible, boolean alwaysVisible)
	{
		super(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 139));
		mToolbarVisible = toolbarVisible;
		mIsAlwaysVisible = alwaysVisible;

		ClickableSprite toolbarBg = new ClickableSprite("toolbar/toolbar.png");
		toolbarBg.setPosition(513, 139 / 2);
		addChild(toolbarBg);

		ClickableSprite touchRect = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(100, 100));
		touchRect.setPosition(490, 88);
		touchRect.setIsTouchEnabled(true);
		addChild(touchRect, 0, MAGAZINE_TOOLBAR_TOUCHRECT);

		addIcon("toolbar/pages.png", 56, MAGAZINE_TOOLBAR_FASTPAGE);
		addIcon("toolbar/mark_icon.png", 162, MAGAZINE_TOOLBAR_BOOKMARK);
		addIcon("toolbar/paint.png", 272, MAGAZINE_TOOLBAR_DRAW);
		iconMute = addIcon(SoundEngine.sharedEngine().isMute() ? "toolbar/icon_mute2.png" : "toolbar/icon_mute.png",
				830, MAGAZINE_TOOLBAR_MUTE);

		iconBrain = new CCSprite("toolbar/brain.png");
		iconBrain.setPosition(930, 50);
		addChild(iconBrain, 0, MAGAZINE_TOOLBAR_BRAIN);
		updateBrainIcon();

		// transparent area above the bar: a tap there closes the page panel and the bar
		mTouchOutterSpaceSfSprite = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
		mTouchOutterSpaceSfSprite.setPosition(512, 650 - 130);
		mTouchOutterSpaceSfSprite.setIsTargetTouchEnabled(true, false);
		mTouchOutterSpaceSfSprite.setVisible(false);
		mTouchOutterSpaceSfSprite.setClickListener(new ClickListener()
		{
			@Override
			public void onCancel() {}

			@Override
			public boolean onTouch(ClickableSprite sprite, MotionEvent event)
			{
				CCDirector.sharedDirector().getActivity().runOnUiThread(new OutsideTouchTask(ASMagazineToolBar.this));
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite sprite) {return true;}
		});
		addChild(mTouchOutterSpaceSfSprite, 0);
	}

	private ClickableSprite addIcon(String image, float x, int tag)
	{
		ClickableSprite icon = new ClickableSprite(image);
		icon.setPosition(x, 50);
		addChild(icon, 0, tag);
		icon.setIsTouchEnabled(true);
		return icon;
	}

	public void setHandler(ASMagazineToolBarHandler handler)
	{
		mHandler = handler;
	}

	/** Shows the badge when the attachment list of the session's book holds something. */
	public void updateBrainIcon()
	{
		AttachmentList list = AttachmentList.load(AppSession.getInstance().currentBookId);
		iconBrain.setVisible(list != null && !list.getItems().isEmpty());
	}

	@Override
	public void onClick(CCSprite sender, int tag)
	{
		if (mHandler == null)
			return;
		mHandler.onBackButtonVisible();

		if (tag == MAGAZINE_TOOLBAR_TOUCHRECT) {
			switchToolbarShowHide();
		} else if (tag == MAGAZINE_TOOLBAR_FASTPAGE) {
			setPagesShown(!mPagesShown);
		} else if (tag == MAGAZINE_TOOLBAR_BOOKMARK) {
			if (isBookmarked())
				mHandler.onDeleteBookmark();
			else
				mHandler.onAddBookmark();
		} else if (tag == MAGAZINE_TOOLBAR_DRAW) {
			// the page layer toggles its drawing overlay on this click
			if (mHandler instanceof OnSpriteClickListener)
				((OnSpriteClickListener) mHandler).onClick(sender, tag);
		} else if (tag == MAGAZINE_TOOLBAR_MUTE) {
			CCTexture2D texture = new CCTexture2D();
			if (SoundEngine.sharedEngine().isMute()) {
				SoundEngine.sharedEngine().unmute();
				texture.initWithImage(ImageLoader.loadBitmap("toolbar/icon_mute.png"));
			} else {
				SoundEngine.sharedEngine().mute();
				texture.initWithImage(ImageLoader.loadBitmap("toolbar/icon_mute2.png"));
			}
			iconMute.setTexture(texture);
		}
	}

	/** True when the current page of the session's book is bookmarked by the reader. */
	private boolean isBookmarked()
	{
		Book book = AppSession.getInstance().getBook();
		Cursor c = AppSession.getInstance().database.query("MyBookmarkMagazine", new String[] {"page"},
				"main_id=? and sub_id=? and book_id=? and page=?", new String[] {
						AppSession.getInstance().loginData.account,
						AppSession.getInstance().getString("_sub_user_logon_id_"),
						book.getBookId(), String.valueOf(book.getCurrentPageIndex())}, null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	private void setPagesShown(boolean shown)
	{
		CCNode panel = getChildByTag(MAGAZINE_FASTPAGE_PREVIEW_PANEL);
		if (panel != null)
			removeChild(panel, true);
		mPagesShown = shown;
		// while the panel is up, a tap beside it closes it (ASPagePreviewLayer), not the bar
		mTouchOutterSpaceSfSprite.setVisible(!shown && mToolbarVisible);
		if (shown) {
			ASPagePreviewLayer pagePreviewLayer = ASPagePreviewLayer.sprite();
			pagePreviewLayer.setPosition(512, 300);
			addChild(pagePreviewLayer, 100, MAGAZINE_FASTPAGE_PREVIEW_PANEL);
			pagePreviewLayer.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(512, 240)));
			ASPagePreviewLayer.pagePreviewClickListener = this;
			mHandler.onFastPagingShow();
			mHandler.onSubMenuShow();
		} else {
			mHandler.onFastPagingHidden();
			mHandler.onSubMenuHide();
		}
	}

	/** Closes the page panel and, unless always visible, slides the bar in or out. */
	private void switchToolbarShowHide()
	{
		if (mPagesShown)
			setPagesShown(false);
		if (!mIsAlwaysVisible) {
			mToolbarVisible = !mToolbarVisible;
			runAction(CCMoveTo.action(0.5f, CGPoint.ccp(512, mToolbarVisible ? 139 / 2 : -10)));
			if (mToolbarVisible)
				mHandler.onToolBarShow();
			else
				mHandler.onToolBarHide();
		}
		mTouchOutterSpaceSfSprite.setVisible(mToolbarVisible);
	}

	/** A thumbnail was chosen: the magazine opens at that page. */
	@Override
	public void onPagePreviewClicked(int index)
	{
		mHandler.beforeExit();
		AppSession.getInstance().getBook().setCurrentPage(index);
		CCDirector.sharedDirector().replaceScene(MagPageViewLayer.scene());
		ASPagePreviewLayer.resetPagePreview();
	}

	@Override
	public void onPagePreviewOnRemove(Object obj)
	{
		if (obj == getChildByTag(MAGAZINE_FASTPAGE_PREVIEW_PANEL))
			setPagesShown(false);
	}
}
