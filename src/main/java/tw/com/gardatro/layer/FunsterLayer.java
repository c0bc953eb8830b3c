/*
 * Builds the character-introduction screen as a cocos2d layer: a centred background, then a
 * transparent 1024x768 container holding a back button, a title and five tappable character
 * images. Character positions are written as distances down from the top and flipped by
 * changPosition against the container height; four sit in a row, each placed right after the
 * previous one's width. Touching a character calls showDetail, which adds a dimmed overlay with a
 * panel, a close button and a scroll layer showing that character's intro image, and the close
 * button removes the whole overlay.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.ScrollLayer;

public class FunsterLayer extends ASRunScenesListener {

	/**
	 * Turns a distance y measured down from the top into the bottom-up y cocos2d uses for a parent
	 * of height h; for example y = 280 in a 768-high parent gives 768 - 280 = 488.
	 */
	private CGPoint changPosition(float x, float y, float h) {
		return CGPoint.ccp(x, h - y);
	}

	/**
	 * Wraps a new layer in a scene for CCDirector and tags the layer 9527; InfoToFunsterListener
	 * passes this result to replaceScene.
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCNode layer = new FunsterLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * Opens a modal detail view for one image; every call adds a new overlay, which stays until
	 * its own close button is touched.
	 */
	private void showDetail(final String filePath) {
		final CGSize ws = CCDirector.sharedDirector().winSize();
		final CGSize as = AppSession.getInstance().getScreenSize();
		// Black sprite sized to the session's screen size and centred in the window; at opacity
		// 0x99 (153 of 255) it dims what lies under it, and its blocker listener answers true to
		// every touch and click.
		final ClickableSprite b = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 255), as);
		b.setOpacity(0x99);
		b.setPosition(ws.width / 2, ws.height / 2);
		b.setIsTargetTouchEnabled(true);
		b.setClickListener(new OverlayBlockerListener());
		addChild(b);

		// The panel is a child of the overlay, so centring it with half the screen size puts it in
		// the overlay's middle, and it goes away when the overlay is removed.
		final ClickableSprite d = new ClickableSprite("total/text_bg_960w.png");
		d.setPosition(as.width / 2, as.height / 2);
		b.addChild(d);

		// Close button in panel coordinates, shrunk to 70%; its listener holds the overlay b
		// rather than the panel, so touching it removes overlay, panel and scroll view together.
		final ClickableSprite s = new ClickableSprite("total/btn_index_close.png");
		s.setPosition(940, 680);
		s.setScale(0.7f);
		s.setIsTargetTouchEnabled(true);
		s.setClickListener(new CloseDetailListener(b));
		d.addChild(s);

		// View and content sizes are equal at 888x612, so the scroll area has no extent beyond
		// what is visible.
		final CGSize dsize = CGSize.make(888, 612);
		CGSize scsize = CGSize.make(888, 612);

		ScrollLayer layer = new ScrollLayer(scsize);
		layer.scrollDirection = 2;
		layer.setOffset(0);
		layer.setContentSize(scsize);
		layer.setViewSize(dsize);
		layer.setPosition(30, 30);
		d.addChild(layer);

		// The intro image is the scroll layer's only child.
		CCSprite info = CCSprite.sprite(filePath);
		layer.addChild(info);
	}

	/**
	 * Sets the view name field from the base class, then builds the screen; children added later
	 * with the default z order draw over earlier ones.
	 */
	public FunsterLayer() {
		trackerViewName = "FunPark公仔介紹";
		final CGSize screen = CCDirector.sharedDirector().winSize();
		final CCSprite bg = CCSprite.sprite("funster/FunPark_funster_bg.jpg");
		bg.setPosition(screen.width / 2, screen.height / 2);

		addChild(bg);

		final ClickableSprite container = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
		container.setPosition(screen.width / 2, screen.height / 2);

		addChild(container);

		// 返回键
		final ClickableSprite back = ClickableSprite.sprite("total/back.png");
		back.setPosition(83.5f, 707.5f);
		back.setIsTargetTouchEnabled(true);
		back.setClickListener(new FunsterBackListener());

		// 把返回键追加到背景精灵上显示
		container.addChild(back);

		final CCSprite title = ClickableSprite.sprite("funster/about_title_funster.png");
		title.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		title.setPosition(CGPoint.ccp(container.getContentSize().width / 2, 695.5f));

		// 添加标题
		container.addChild(title);

		ClickableSprite nini = new ClickableSprite("funster/funster_nini.png");
		nini.setAnchorPoint(0, 1);
		// The row starts 2.5 from the left with its top edge 280 below the container's top, since
		// anchor (0, 1) is the sprite's top-left corner.
		final CGPoint inip = changPosition(2.5f, 280, container.getContentSize().height);
		nini.setPosition(inip);
		nini.setIsTargetTouchEnabled(true);
		// The detail opens on touch, not on click; onClick only returns true.
		nini.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite target, MotionEvent event) {
				showDetail("funster/intro/img_intro_nini.png");
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite target) {
				return true;
			}
		});
		container.addChild(nini);

		ClickableSprite didi = new ClickableSprite("funster/funster_didi.png");
		didi.setAnchorPoint(0, 1);

		// Each next character starts where the previous one ends: if nini's content width were
		// 200, didi's x would be 2.5 + 200 = 202.5. Only x is chained, and y stays 280 from the
		// top.
		final CGPoint didip = changPosition(inip.x + nini.getContentSize().width, 280, container.getContentSize().height);
		didi.setPosition(didip);
		didi.setIsTargetTouchEnabled(true);
		didi.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite target, MotionEvent event) {
				showDetail("funster/intro/img_intro_didi.png");
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite target) {
				return true;
			}
		});
		container.addChild(didi);

		ClickableSprite nana = new ClickableSprite("funster/funster_nana.png");
		nana.setAnchorPoint(0, 1);
		final CGPoint nanap = changPosition(didip.x + didi.getContentSize().width, 280, container.getContentSize().height);
		nana.setPosition(nanap);
		nana.setIsTargetTouchEnabled(true);
		nana.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite target, MotionEvent event) {
				showDetail("funster/intro/img_intro_nana.png");
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite target) {
				return true;
			}
		});
		container.addChild(nana);

		ClickableSprite dingdong = new ClickableSprite("funster/funster_dingdong.png");
		dingdong.setAnchorPoint(0, 1);
		CGPoint dingdongp = changPosition(nanap.x + nana.getContentSize().width, 280, container.getContentSize().height);
		dingdong.setPosition(dingdongp);
		dingdong.setIsTargetTouchEnabled(true);
		dingdong.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite target, MotionEvent event) {
				showDetail("funster/intro/img_intro_dingdong.png");
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite target) {
				return true;
			}
		});
		container.addChild(dingdong);

		ClickableSprite l = new ClickableSprite("funster/funster_long.png");
		l.setAnchorPoint(0, 1);
		// This character is placed on its own, its top-left corner at x 608 and 54 below the
		// container's top.
		l.setPosition(changPosition(608, 54, container.getContentSize().height));
		l.setIsTargetTouchEnabled(true);
		l.setClickListener(new ClickableSprite.ClickListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite target, MotionEvent event) {
				showDetail("funster/intro/img_intro_long.png");
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite target) {
				return true;
			}
		});
		container.addChild(l);

	}

}
