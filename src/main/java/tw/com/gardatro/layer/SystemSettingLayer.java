/*
 * Builds the system settings screen: a scaled background, then a transparent 1024x768 container
 * centred on the window. The container holds a back button, a title image and four option icons,
 * each with a black caption. Each icon gets its own listener that opens a settings dialog, and the
 * back button returns to the main scene. scene() wraps one new layer in a scene for the director.
 */
package tw.com.gardatro.layer;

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

public class SystemSettingLayer extends ASRunScenesListener {

	/**
	 * Creates a new layer
	 */
	public SystemSettingLayer() {
		super();
		trackerViewName = "系統設定";
		CGSize s = CCDirector.sharedDirector().winSize();

		CCSprite background = CCSprite.sprite("setting/Android_info_bg.jpg");
		background.setScale(0.7f);
		background.setPosition(s.width / 2, s.height / 2);
		this.addChild(background);
		
		// Alpha 0 makes the container invisible. It gives every control one 1024x768 coordinate
		// space, so the fixed positions below are measured from the container's corner rather than
		// from the window size.
		ClickableSprite rootLayer = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0), CGSize.make(1024, 768));
		rootLayer.setPosition(s.width / 2, s.height / 2);
		this.addChild(rootLayer);

		ClickableSprite backTag = ClickableSprite.sprite("total/back.png");
		backTag.setPosition(83.5f, 707.5f);
		backTag.setIsTargetTouchEnabled(true);
		backTag.setClickListener(new BackClickListener());
		rootLayer.addChild(backTag);

		CCSprite systemTag = ClickableSprite
				.sprite("setting/Android_system.png");
		systemTag.setAnchorPoint(CGPoint.ccp(0.5f, 0.5f));
		// Centres the title horizontally on the container: a width of 1024 gives x = 512.
		systemTag.setPosition(CGPoint.ccp(rootLayer.getContentSize().width / 2,
				695.5f));
		rootLayer.addChild(systemTag);

		// 背景音樂
		ClickableSprite bkMusic = ClickableSprite
				.sprite("setting/Android_bgmusic.png");
		// Icons are drawn at 70 percent of their image size, the same scale as the background.
		bkMusic.setScale(0.7f);
		bkMusic.setIsTargetTouchEnabled(true);
		bkMusic.setClickListener(new BgMusicClickListener());
		// The four icons share y = 390 and sit 270 apart in x (130.5, 400.5, 670.5, 940.5),
		// spreading them across the container.
		bkMusic.setPosition(130.5f, 390f);
		rootLayer.addChild(bkMusic);

		// label
		CCSprite bkMusicLabel = CCLabel.makeLabel("APP背景音樂", "Normal", 28f);
		bkMusicLabel.setColor(ccColor3B.ccBLACK);
		// Each caption sits 140 below its icon's centre, here at y = 250. It reuses the icon's x
		// so that text and icon stay aligned if the icon moves.
		bkMusicLabel.setPosition(bkMusic.getPosition().x,
				bkMusic.getPosition().y - 140f);
		rootLayer.addChild(bkMusicLabel);

		// 進入APP是否閱讀字幕
		ClickableSprite subtitle = ClickableSprite
				.sprite("setting/Android_subtitle.png");
		subtitle.setScale(0.7f);
		subtitle.setIsTargetTouchEnabled(true);
		subtitle.setClickListener(new SubtitleClickListener());
		subtitle.setPosition(400.5f, 390f);
		rootLayer.addChild(subtitle);

		// label
		CCSprite subtitleLabel = CCLabel.makeLabel("預設閱讀字幕", "Normal", 28f);
		subtitleLabel.setColor(ccColor3B.ccBLACK);
		subtitleLabel.setPosition(subtitle.getPosition().x,
				subtitle.getPosition().y - 140f);
		rootLayer.addChild(subtitleLabel);

		// 進入APP是否朗讀聲音
		ClickableSprite readSound = ClickableSprite
				.sprite("setting/Android_readsound.png");
		readSound.setScale(0.7f);
		readSound.setIsTargetTouchEnabled(true);
		readSound.setClickListener(new ReadSoundClickListener());
		readSound.setPosition(670.5f, 390f);
		rootLayer.addChild(readSound);

		// label
		CCSprite readSoundLabel = CCLabel.makeLabel("預設閱讀聲音", "Normal", 28f);
		readSoundLabel.setColor(ccColor3B.ccBLACK);
		readSoundLabel.setPosition(readSound.getPosition().x,
				readSound.getPosition().y - 140f);
		rootLayer.addChild(readSoundLabel);

		// 預設閱讀模式
		ClickableSprite readMode = ClickableSprite
				.sprite("setting/Android_readmode.png");
		readMode.setScale(0.7f);
		readMode.setIsTargetTouchEnabled(true);
		readMode.setClickListener(new ReadModeClickListener());
		readMode.setPosition(940.5f, 390f);
		rootLayer.addChild(readMode);

		// label
		CCSprite readModeLabel = CCLabel.makeLabel("預設閱讀模式", "Normal", 28f);
		readModeLabel.setColor(ccColor3B.ccBLACK);
		readModeLabel.setPosition(readMode.getPosition().x,
				readMode.getPosition().y - 140f);
		rootLayer.addChild(readModeLabel);
	}

	/**
	 * Returns a CCScene that contains the SystemSettingLayer as the only child
	 */
	public static CCScene scene() {
		CCScene scene = CCScene.node();

		// The layer is fully built in its constructor, so the scene is complete as soon as the
		// layer is added.
		SystemSettingLayer layer = new SystemSettingLayer();
		layer.setTag(9527);
		scene.addChild(layer);

		// return the scene
		return scene;
	}

}
