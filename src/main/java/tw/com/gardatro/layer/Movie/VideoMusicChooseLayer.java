/*
 * Hub screen offering four destinations, the video library, the music library, the NickJr movies
 * and the 4K media, plus a back button. The constructor builds everything at once: a background
 * centred on the window, then a transparent 1024x768 holder centred on it, then each icon with its
 * own listener and a black caption, all added to the holder. DeviceInfo.isPortrait() is read once
 * here and picks one of two hard-coded coordinate sets. Each listener builds its target scene on
 * touch, and the back button returns to the session's previous scene.
 */
package tw.com.gardatro.layer.Movie;

import device.DeviceInfo;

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

import tw.com.gardatro.layer.ASRunScenesListener;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class VideoMusicChooseLayer extends ASRunScenesListener
{
	/**
	 * Tags set on the holder's clickable children; the shown listeners ignore the sprite they are
	 * passed, so the tags do not steer navigation.
	 */
	private static final int VIDEO_SPRITE = 0;
	private static final int MUSIC_SPRITE = 1;
	private static final int BACK_SPRITE = 2;
	private static final int NICK_JR = 3;
	private static final int FOUR_K = 4;
	
	public VideoMusicChooseLayer()
	{
		AppSession.getInstance().getClass();
		// Reused for each of the four captions.
		CCLabel c;
		boolean boolPort = DeviceInfo.isPortrait();
		
		CCSprite cs = new ClickableSprite("music/choose_bg.jpg");
		// Centred on the window: for a 1024x768 window this is (512, 384).
		cs.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		addChild(cs);
		
		// Fully transparent 1024x768 holder; the icons and captions below are its children, so
		// their coordinates are in that fixed design space whatever the real window size.
		cs = ClickableSprite.sprite(
				ccColor4B.ccc4(0, 0, 0, 0),
				CGSize.make(1024, 768)
				);
		cs.setPosition(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		addChild(cs);
		
		ClickableSprite back;
		back = new ClickableSprite("total/back.png");
		// Portrait puts the back button at (68, 703) and landscape at (48, 723), both near the
		// holder's top-left corner.
		if (boolPort) {
			back.setPosition(CGPoint.ccp(68, 703));
		} else {
			back.setPosition(CGPoint.ccp(48, 723));
		}
		back.setTag(BACK_SPRITE);
		back.setIsTouchEnabled(true);
		back.setClickListener(new BackClickListener());
		cs.addChild(back);

		// In portrait the four icons form a 2x2 grid with columns at x 290 and 730 and rows at y
		// 550 and 220; in landscape they share one row at y 386 with x 20, 350, 680 and 1010.
		ClickableSprite video = new ClickableSprite("video/camra_icon.png");
		if (boolPort) {
			video.setPosition(290, 550);
		} else {
			video.setPosition(20, 386);
		}
		video.setTag(VIDEO_SPRITE);
		video.setIsTouchEnabled(true);
		video.setClickListener(new VideoClickListener());
		cs.addChild(video);
		// Captions sit 150 units below their icon in portrait (550 to 400, 220 to 70) and 156
		// below in landscape (386 to 230).
		c = CCLabel.makeLabel("影片館", "Normal", 50);
		c.setColor(ccColor3B.ccBLACK);
		if (boolPort) {
			c.setPosition(290, 400);
		} else {
			c.setPosition(20, 230);
		}
		cs.addChild(c);
		
		ClickableSprite music = new ClickableSprite("video/music_icon.png");
		if (boolPort) {
			music.setPosition(730, 550);
		} else {
			music.setPosition(1010, 386);
		}
		music.setTag(MUSIC_SPRITE);
		music.setIsTouchEnabled(true);
		music.setClickListener(new MusicClickListener());
		cs.addChild(music);
		c = CCLabel.makeLabel("音樂館", "Normal", 50);
		c.setColor(ccColor3B.ccBLACK);
		if (boolPort) {
			c.setPosition(730, 400);
		} else {
			c.setPosition(1010, 230);
		}
		cs.addChild(c);
		
		// In portrait NickJr takes the lower-right cell, below music; in landscape it is third
		// from the left.
		ClickableSprite nickjr = new ClickableSprite("video/icon_select_nickjr.png");
		if (boolPort) {
			nickjr.setPosition(730, 220);
		} else {
			nickjr.setPosition(680, 386);
		}
		nickjr.setTag(NICK_JR);
		nickjr.setIsTouchEnabled(true);
		nickjr.setClickListener(new NickJrClickListener());
		cs.addChild(nickjr);
		c = CCLabel.makeLabel("Nickelodeon", "Normal", 50);
		c.setColor(ccColor3B.ccBLACK);
		if(boolPort){
			c.setPosition(730, 70);
		}else{
			c.setPosition(680, 230);
		}
		cs.addChild(c);
		
		// In portrait 4K takes the lower-left cell, below video; in landscape it is second from
		// the left.
		ClickableSprite fourK = new ClickableSprite("video/icon_select_4k.png");
		if (boolPort) {
			fourK.setPosition(290, 220);
		} else {
			fourK.setPosition(350, 386);
		}
		fourK.setTag(FOUR_K);
		fourK.setIsTouchEnabled(true);
		fourK.setClickListener(new FourKClickListener());
		cs.addChild(fourK);
		c = CCLabel.makeLabel("4K家庭影音館", "Normal", 50);
		c.setColor(ccColor3B.ccBLACK);
		if(boolPort){
			c.setPosition(290, 70);
		}else{
			c.setPosition(350, 230);
		}
		cs.addChild(c);
	}
	
	public static CCScene scene()
	{
		CCScene scene = CCScene.node();
		CCNode layer = new VideoMusicChooseLayer();
		// Uses the same 9527 tag as the other scene() factories in this package.
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}

}
