/*
 * Builds the about screen: a centred background and a transparent 1024x768 container with a back
 * button, a title and two image buttons, each captioned by a black 28-point label. Touching the
 * first image calls showDetail, which adds a dimmed backdrop holding a panel, a close button and a
 * scroll layer with info/funster_03.png. Clicking the second replaces the scene with a new
 * FunsterLayer scene.
 */
package tw.com.gardatro.layer;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.ScrollLayer;

public class InfoLayer extends ASRunScenesListener {
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCNode layer = new InfoLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * Same overlay structure as the character screen's detail view, but with a different panel
	 * image and a taller scroll content.
	 */
	private void showDetail(final String filePath) {
		final CGSize ws = CCDirector.sharedDirector().winSize();
		final CGSize as = AppSession.getInstance().getScreenSize();
		final ClickableSprite b = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 255), as);
		b.setOpacity(0x99);
		b.setPosition(ws.width / 2, ws.height / 2);
		b.setIsTargetTouchEnabled(true);
		b.setClickListener(new OverlayBlockerListener());
		addChild(b);

		final ClickableSprite d = new ClickableSprite("total/text_bg.png");
		d.setPosition(as.width / 2, as.height / 2);
		b.addChild(d);

		final ClickableSprite s = new ClickableSprite("total/btn_index_close.png");
		// Close button at (830, 680) in panel coordinates, scaled to 70%; InfoCloseListener holds
		// the overlay b, so touching it removes everything built here.
		s.setPosition(830, 680);
		s.setScale(0.7f);
		s.setIsTargetTouchEnabled(true);
		s.setClickListener(new InfoCloseListener(b));
		d.addChild(s);
		final CGSize dsize = CGSize.make(760, 610);
		// Content is 1468 high against a 610-high view, leaving 858 units of height beyond the
		// visible area.
		CGSize scsize = CGSize.make(760, 1468);

		ScrollLayer layer = new ScrollLayer(scsize);
		layer.scrollDirection = 2;
		layer.setOffset(0);
		layer.setContentSize(scsize);
		layer.setViewSize(dsize);
		layer.setPosition(35, 35);
		d.addChild(layer);

		CCSprite info = CCSprite.sprite(filePath);
		layer.addChild(info);
	}

	/**
	 * Sets the base-class view name, then lays out the screen; the container is centred in the
	 * window and its children use the container's own coordinates.
	 */
	public InfoLayer() {
		trackerViewName = "關於FunPark";

		// 取得win视图大小
		final CGSize screen = CCDirector.sharedDirector().winSize();
		// 根据需要加载要显示的图片
		final CCSprite bg = CCSprite.sprite("info/FunPark_info_bg.jpg");
		// 把开始点,设置到中央
		bg.setPosition(screen.width / 2, screen.height / 2);

		// 把背景图追加到当前层中显示
		addChild(bg);

		final ClickableSprite container = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
		container.setPosition(screen.width / 2, screen.height / 2);

		addChild(container);

		// 返回键
		final ClickableSprite back = ClickableSprite.sprite("total/back.png");
		back.setPosition(83.5f, 707.5f);
		back.setIsTargetTouchEnabled(true);
		back.setClickListener(new InfoBackListener());

		// 把返回键追加到背景精灵上显示
		container.addChild(back);

		final CCSprite title = ClickableSprite.sprite("info/about_title_about.png");
		title.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		title.setPosition(CGPoint.ccp(container.getContentSize().width / 2, 695.5f));

		// 添加标题
		container.addChild(title);

		// FunPark
		final ClickableSprite fp = ClickableSprite.sprite("info/about_funpark.png");
		fp.setIsTargetTouchEnabled(true);
		// The detail opens from onTouch; onClick does nothing but return true.
		fp.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public boolean onTouch(ClickableSprite target, MotionEvent event) {
				showDetail("info/funster_03.png");
				return true;
			}

			@Override
			public boolean onClick(ClickableSprite target) {
				return true;
			}
		});
		// Image and caption share x 372.5, with the caption 140 below the image centre (390 -
		// 250).
		fp.setPosition(372.5f, 390);
		container.addChild(fp);

		final CCSprite fpl = CCLabel.makeLabel("公司介紹及得獎記錄", "Normal", 28);
		fpl.setColor(ccColor3B.ccBLACK);
		fpl.setPosition(372.5f, 250);
		container.addChild(fpl);

		// funster
		final ClickableSprite fs = ClickableSprite.sprite("info/about_funster.png");
		fs.setPosition(652.5f, 390);
		fs.setIsTargetTouchEnabled(true);
		// The second image navigates on click through InfoToFunsterListener instead of opening an
		// overlay.
		fs.setClickListener(new InfoToFunsterListener());
		container.addChild(fs);

		final CCSprite fsl = CCLabel.makeLabel("FunPark公仔介紹", "Normal", 28);
		fsl.setColor(ccColor3B.ccBLACK);
		fsl.setPosition(652.5f, 250);
		container.addChild(fsl);
	}

}
