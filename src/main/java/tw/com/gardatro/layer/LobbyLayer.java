package tw.com.gardatro.layer;

import b8.NetworkUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import b8.Logger;

import j7.AppSession;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import n7.FlowRequest;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

import q7.DownloadManager;

import model.AdItem;

import tw.com.gardatro.Login;
import tw.com.gardatro.db.DBRunner;
import tw.com.gardatro.db.DbBookHelper;
import tw.com.gardatro.db.model.ContentUsageLog;
import tw.com.gardatro.db.model.Contents;
import tw.com.gardatro.flow.step.BookFlowStep;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;

/**
 * Lobby scene. Builds the category icons, the AR entries, the settings, pay and recommend buttons
 * and an optional ad banner, then keeps unread counts and the banner current while the scene is
 * shown.
 */
public class LobbyLayer extends ASRunScenesListener {
	private final static boolean BLOCK_ARTHEATHER=false;
	private final static boolean BLOCK_FUN_AR=false;
	private boolean mUserRequestedInstall = true;
	SharedPreferences	login_info = CCDirector.sharedDirector().getActivity()
										  		   .getSharedPreferences("login_info", Activity.MODE_PRIVATE);
	/**
	 * Same list object that AppSession holds. It may be null or empty, and showAd then shows no
	 * banner.
	 */
	final List<AdItem> kads;
	/**
	 * Index of the next ad image the timer will load. The ad on screen is therefore kads[adcount -
	 * 1]; the click handler maps 0 to 1 so that the first ad is used before the timer has run.
	 */
	int adcount=0;

	/**
	 * Cancelled and nulled in onExit. A cancelled Timer cannot schedule again, so showAd creates a
	 * new one when this is null.
	 */
	Timer timer=new Timer();
	ClickableSprite ad;
	ClickableSprite background01;
	ClickableSprite logo_lib;
	ClickableSprite story;
	CCLabel unRead_story;
	ClickableSprite magazine;
	CCLabel unRead_magazine;
	ClickableSprite study;
	CCLabel unRead_study;
	ClickableSprite english;
	CCLabel unRead_english;
	ClickableSprite videomusic;
	CCLabel unRead_videomusic;
	ClickableSprite poem;
	CCLabel unRead_poem;
	ClickableSprite funAR;
	ClickableSprite artheather;
	ClickableSprite pay;
	ClickableSprite recommend;
	SettingLayer	settingLayer;
	private boolean block_story=false;
	private boolean block_study=false;
	private boolean block_magazine=false;
	private boolean block_multimedia=false;
	private boolean block_english=false;
	private boolean block_poem=false;
	public final static String FUNPARK_PACKAGE_NAME = "tw.com.gardatro.funparkar";
	public DbBookHelper helper = null;
	private final String animationName = "shining";
	/**
	 * Seconds per frame. Each icon animation has 3 frames, so one pass takes 3 × 0.6 = 1.8 s.
	 */
	float frameDelay = 0.6f;
	/**
	 * Stagger step between icons in runShining, added on top of the 0.5 s base delay.
	 */
	float spriteDelayTime = 0.1f;
  /**
   * In funpark mode, any category with zero books gets a blocked icon. A blocked icon has touch
   * turned off and no unread badge.
   */
  public LobbyLayer()
  {
	  kads=AppSession.getInstance().adList;

	  if(AppSession.getInstance().isFunparkMode()){
		  if(DBRunner.shareInstance().getCategoryBookSize(Contents.Category.MOVIE) == 0)
			  block_multimedia=true;
		  if(DBRunner.shareInstance().getCategoryBookSize(Contents.Category.STORY) == 0)
			  block_story=true;
		  if(DBRunner.shareInstance().getCategoryBookSize(Contents.Category.STUDY) == 0)
			  block_study=true;
		  if(DBRunner.shareInstance().getCategoryBookSize(Contents.Category.MAGAZINE) == 0)
			  block_magazine=true;
		  if(DBRunner.shareInstance().getCategoryBookSize(Contents.Category.ENGLISH) == 0)
			  block_english=true;
		  if(DBRunner.shareInstance().getCategoryBookSize(Contents.Category.POEM) == 0)
			  block_poem=true;
	  }
	  // Puts the bookcase back on its first page every time the lobby is built.
	  AppSession.getInstance().putInt("ASBookCase_CurrentPageIndex", 0);
	  this.trackerViewName = "Lobby";

	  CGSize size = CCDirector.sharedDirector().winSize();

	  CCSprite bg = new CCSprite("Lobby/img_lobby_bg-1080h.png");
	  bg.setPosition(size.width / 2, size.height / 2);
	  this.addChild(bg);

	  // Transparent 1024×768 node centred in the window. All icon, button and logo positions below
	  // are in this node's coordinates.
	  ClickableSprite background = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 0) , CGSize.make(1024,768));
	  background.setPosition(size.width/2, size.height/2);
	  this.addChild(background);
	  background01=background;

		 String account = login_info.getString("account", "");
		 boolean isSchool = AppSession.getInstance().getBoolean("isSchool");

		// Logo choice: funpark mode uses its own logo. Otherwise a school account uses the school
		// logo, unless the account is "funparkguest", which gets the default logo.
		if(AppSession.getInstance().isFunparkMode()){
			logo_lib  = new ClickableSprite("Lobby/img_lobby_Llogo.png");
			logo_lib.setPosition(497,110);
			background.addChild(logo_lib);
		}else{

		  	if( isSchool && !account.equals("funparkguest")){
		  		logo_lib = new ClickableSprite("Lobby/img_login_FunParkSchool.png");
		  		logo_lib.setPosition(497,110);
				background.addChild(logo_lib);
		  	}else{
				logo_lib = new ClickableSprite("Lobby/img_lobby_logo.png");
				logo_lib.setPosition(497,110);
				background.addChild(logo_lib);
		  	}
		}

	 //小故事
	  if(block_story){
		// Blocked branch. unRead_story is never created here, so reloadUnRead must check
		// block_story before it touches the label.
		ClickableSprite story_block = new ClickableSprite("Lobby/icon_block_story_01.png");
		story=story_block;
		story.setIsTargetTouchEnabled(false);
	}else {
		ClickableSprite kid1 = new ClickableSprite("Lobby/icon_story_01.png");
		story=kid1;
		story.setIsTargetTouchEnabled(true);
	}

	  story.setPosition(497,683);
	  story.setTouchOpacity(0.6f);
	  story.setClickListener(new StoryEntryListener());
	  background.addChild(story);

	  CCAnimation animation;
	  ArrayList<CCSpriteFrame> animFrames;
	  if(block_story){

		  animFrames = new ArrayList<CCSpriteFrame>(3);
		  CCSpriteFrame aframe;
		  // i runs from 1 to 3 and loads _01, _02 and _03. Frame 01 is the same image the sprite
		  // was created with.
		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_block_story_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }else{
		  // Badge at z 1 with the count label at z 2 on top of it, both at the same local point
		  // (160,85).
		  CCSprite img_number_bg = new CCSprite("Lobby/number_bg.png");
		  img_number_bg.setPosition(160,85);
		  story.addChild(img_number_bg,1);

		  unRead_story = CCLabel.makeLabel("0", "Normal", 16);
		  unRead_story.setPosition(160,85);
		  story.addChild(unRead_story,2);

		  animFrames = new ArrayList<CCSpriteFrame>(3);
		  CCSpriteFrame aframe;
		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_story_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }


	  // Every icon registers its animation under the same name, and runShining looks it up by that
	  // name.
	  animation = CCAnimation.animation(animationName, frameDelay, animFrames);
	  story.addAnimation(animation);

	  //雜誌

	  if(block_magazine){
		  ClickableSprite kid2 = new ClickableSprite("Lobby/icon_block_magazine_01.png");
		  magazine=kid2;
		  magazine.setIsTargetTouchEnabled(false);

	  }else{
		  ClickableSprite kid2 = new ClickableSprite("Lobby/icon_magazine_01.png");
		  magazine=kid2;
		  magazine.setIsTargetTouchEnabled(true);
		  // Unlike the other categories, the magazine badge is added in this branch and its label
		  // is added further down. Both happen only when the category is not blocked.
		  CCSprite img_number_bg2 = new CCSprite("Lobby/number_bg.png");
		  img_number_bg2.setPosition(160,85);
		  magazine.addChild(img_number_bg2,1);
	  }
	  magazine.setPosition(298.5F,615.5F);
	  magazine.setTouchOpacity(0.6f);
	  magazine.setClickListener(new MagazineEntryListener());
	  background.addChild(magazine);

	  if(block_magazine){

		  animFrames = new ArrayList<CCSpriteFrame>(3);

		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_block_magazine_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }else{
		  unRead_magazine = CCLabel.makeLabel("0", "Normal", 16);
		  unRead_magazine.setPosition(160,85);
		  magazine.addChild(unRead_magazine,2);

		  animFrames = new ArrayList<CCSpriteFrame>(3);
		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_magazine_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }
	  animation = CCAnimation.animation(animationName, frameDelay, animFrames);
	  magazine.addAnimation(animation);
	  //學習
	  if(block_study){
		  ClickableSprite kid3 = new ClickableSprite("Lobby/icon_blcok_study_01.png");
		  study=kid3;
		  study.setIsTargetTouchEnabled(false);
	  }else{
		  ClickableSprite kid3 = new ClickableSprite("Lobby/icon_study_01.png");
		  study=kid3;
		  study.setIsTargetTouchEnabled(true);
	  }
	  study.setPosition(688,606.5F);
	  study.setTouchOpacity(0.6f);
	  study.setClickListener(new StudyEntryListener());
	  background.addChild(study);

	  if(block_study){

		  animFrames = new ArrayList<CCSpriteFrame>(3);

		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_block_study_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }else{
		  CCSprite img_number_bg3 = new CCSprite("Lobby/number_bg.png");
		  img_number_bg3.setPosition(160,85);
		  study.addChild(img_number_bg3,1);

		  unRead_study = CCLabel.makeLabel("0", "Normal", 16);
		  unRead_study.setPosition(160,85);
		  study.addChild(unRead_study,2);

		  animFrames = new ArrayList<CCSpriteFrame>(3);
		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_study_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }
	  animation = CCAnimation.animation(animationName, frameDelay, animFrames);
	  study.addAnimation(animation);
	  //英文
	  if(block_english){
		  ClickableSprite kid4 = new ClickableSprite("Lobby/icon_block_english_01.png");
		  english=kid4;
		  english.setIsTargetTouchEnabled(false);


	  }else{
		  ClickableSprite kid4 = new ClickableSprite("Lobby/icon_english_01.png");
		  english=kid4;
		  english.setIsTargetTouchEnabled(true);
	  }
	  english.setPosition(259,414.5F);
	  english.setTouchOpacity(0.6f);
	  english.setClickListener(new EnglishEntryListener());
	  background.addChild(english);

	  if(block_english){
		  animFrames = new ArrayList<CCSpriteFrame>(3);

		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_block_english_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }else{
		  CCSprite img_number_bg4 = new CCSprite("Lobby/number_bg.png");
		  img_number_bg4.setPosition(160,85);
		  english.addChild(img_number_bg4,1);

		  unRead_english = CCLabel.makeLabel("0", "Normal", 16);
		  unRead_english.setPosition(160,85);
		  english.addChild(unRead_english,2);

		  animFrames = new ArrayList<CCSpriteFrame>(3);
		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_english_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }
	  animation = CCAnimation.animation(animationName, frameDelay, animFrames);
	  english.addAnimation(animation);
	  //影音
	  if(block_multimedia){
		  ClickableSprite kid5 = new ClickableSprite("Lobby/icon_block_videomusic_01.png");
		  videomusic=kid5;
		  videomusic.setIsTargetTouchEnabled(false);


	  }else{
		  ClickableSprite kid5 = new ClickableSprite("Lobby/icon_videomusic_01.png");
		  videomusic=kid5;
		  videomusic.setIsTargetTouchEnabled(true);
	  }
	  videomusic.setPosition(371,259.5F);
	  videomusic.setTouchOpacity(0.6f);
	  videomusic.setClickListener(new VideoMusicEntryListener());
	  background.addChild(videomusic);

	  if(block_multimedia){
		  animFrames = new ArrayList<CCSpriteFrame>(3);

		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_block_videomusic_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }else {
		  CCSprite img_number_bg5 = new CCSprite("Lobby/number_bg.png");
		  img_number_bg5.setPosition(160,85);
		  videomusic.addChild(img_number_bg5,1);

		  unRead_videomusic = CCLabel.makeLabel("0", "Normal", 16);
		  unRead_videomusic.setPosition(160,85);
		  videomusic.addChild(unRead_videomusic,2);

		  animFrames = new ArrayList<CCSpriteFrame>(3);
		  for (int i = 1; i < 4; i++) {
			  String file=String.format(Locale.getDefault(),"Lobby/icon_videomusic_0%d.png", i);
			  CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			  CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			  animFrames.add(aframe);
		  }
	  }
	  animation = CCAnimation.animation(animationName, frameDelay, animFrames);
	  videomusic.addAnimation(animation);
	//詩
	if(block_poem){
		ClickableSprite kid6 = new ClickableSprite("Lobby/icon_block_poem_01.png");
		poem=kid6;
		poem.setIsTargetTouchEnabled(false);

	}else {
		ClickableSprite kid6 = new ClickableSprite("Lobby/icon_poem_01.png");
		poem=kid6;
		poem.setIsTargetTouchEnabled(true);

		CCSprite img_number_bg6 = new CCSprite("Lobby/number_bg.png");
		img_number_bg6.setPosition(160, 85);
		poem.addChild(img_number_bg6, 1);
	}
	poem.setPosition(735.5F,418.5F);
	poem.setTouchOpacity(0.6f);
	poem.setClickListener(new PoemEntryListener());
	background.addChild(poem);
	if(block_poem){
		animFrames = new ArrayList<CCSpriteFrame>(3);

		for (int i = 1; i < 4; i++) {
			String file=String.format(Locale.getDefault(),"Lobby/icon_block_poem_0%d.png", i);
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			animFrames.add(aframe);
		}
	}else {
		unRead_poem = CCLabel.makeLabel("0", "Normal", 16);
		unRead_poem.setPosition(160, 85);
		poem.addChild(unRead_poem, 2);

		animFrames = new ArrayList<CCSpriteFrame>(3);
		for (int i = 1; i < 4; i++) {
			String file=String.format(Locale.getDefault(),"Lobby/icon_poem_0%d.png", i);
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			animFrames.add(aframe);
		}
	}
	animation = CCAnimation.animation(animationName, frameDelay, animFrames);
	poem.addAnimation(animation);
	//AR
	ClickableSprite kid7 = new ClickableSprite("Lobby/icon_AR_01.png");
    funAR=kid7;
		funAR.setIsTargetTouchEnabled(true);
		
	  funAR.setPosition(627,266.5F);
	  funAR.setTouchOpacity(0.6f);
    // Acts when a tap ends on the icon. Any exception from the launch is printed instead of being
    // thrown out of the touch handler.
    funAR.setClickListener(new ClickableSprite.ClickListener() {
		@Override
		public void onCancel() {
		}
		
		@Override
		public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {
            try {
                    launchFunpark(CCDirector.sharedDirector().getActivity());
            } catch (Exception e) {
                    e.printStackTrace();
            }
			return true;
		}
		
		@Override
		public boolean onClick(ClickableSprite _sprite) {
			return true;
		}
	});
    
   // The AR icon is put on screen only outside funpark mode. Its frames are built in both branches
   // because runShining always asks funAR for its animation.
   if(!AppSession.getInstance().isFunparkMode()){
		background.addChild(funAR);
		animFrames = new ArrayList<CCSpriteFrame>(3);
		for (int i = 1; i < 4; i++) {
			String file=String.format(Locale.getDefault(),"Lobby/icon_AR_0%d.png", i);
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			animFrames.add(aframe);
		}
	}else{
		animFrames = new ArrayList<CCSpriteFrame>(3);
		for (int i = 1; i < 4; i++) {
			String file=String.format(Locale.getDefault(),"Lobby/icon_AR_0%d.png", i);
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
			CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
			animFrames.add(aframe);
		}
	}
 
	animation = CCAnimation.animation(animationName, frameDelay, animFrames);

	funAR.addAnimation(animation);
//AR劇場
    // 檢查此款手機的AR服務是否可用
    boolean isArCoreSupported = maybeEnableArButton();

    ClickableSprite kid8 = new ClickableSprite("Lobby/icon_ARtheather_01.png");
    artheather=kid8;
    artheather.setIsTargetTouchEnabled(true);
    boolean enableARbtn=false;

    artheather.setPosition(507,448.5F);
    artheather.setTouchOpacity(0.6f);
    artheather.setClickListener(new ArTheatherListener());
    // Both checks return false, so enableARbtn stays false and artheather is never added. Its
    // animation is still built because runShining runs it.
    if(isArCoreSupported && isArCoreInstall()){
    	if(!AppSession.getInstance().isFunparkMode()){
    		enableARbtn=true;
    	}
    }
    if(enableARbtn){
	background.addChild(artheather);
	animFrames = new ArrayList<CCSpriteFrame>(3);
	for (int i = 1; i < 4; i++) {
		String file=String.format(Locale.getDefault(),"Lobby/icon_ARtheather_0%d.png", i);
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
		CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
		animFrames.add(aframe);
	} 
	}else{
	animFrames = new ArrayList<CCSpriteFrame>(3);
			for (int i = 1; i < 4; i++) {
				String file=String.format(Locale.getDefault(),"Lobby/icon_ARtheather_0%d.png", i);
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(file);
				CCSpriteFrame		aframe = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getWidth(), texture.getHeight()), CGPoint.zero());
				animFrames.add(aframe);
			}
	}

	animation = CCAnimation.animation(animationName, frameDelay, animFrames);
	    artheather.addAnimation(animation);  
	    
     CCSprite img_icon_dingdong = new CCSprite("Lobby/index_dingdong.png");
     img_icon_dingdong.setPosition(845,131.5F);
      
     background.addChild(img_icon_dingdong);
     
     ClickableSprite setting = new ClickableSprite("total/btn_set.png");
      
     setting.setPosition(83.5F,707.5F);
    
     setting.setIsTargetTouchEnabled(true);
      
     setting.setClickListener(new ClickableSprite.ClickListener() {
		
		@Override
		public void onCancel() {
	
		}
		
		@Override
		public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {

			return true;
		}
		
		@Override
		public boolean onClick(ClickableSprite _sprite) {
			// Guards the short window before settingLayer is assigned near the end of the
			// constructor.
			if(settingLayer != null)
				settingLayer.setVisible(true);
			return true;
		}
	});
      
    background.addChild(setting);
      
	// Hidden at first. reloadUnRead shows it only for userType 1.
	pay = new ClickableSprite("total/payicon.png");
	
	pay.setPosition(850,707.5F);
	pay.setVisible(false);
    
    pay.setIsTargetTouchEnabled(true);
     
    pay.setClickListener(new PayButtonListener());
    
    background.addChild(pay);
    
    ClickableSprite recommend = ClickableSprite.sprite("Lobby/btn_recommend.png");
    this.recommend=recommend;
	  recommend.setPosition(965,707.5F);
	  recommend.setIsTargetTouchEnabled(true);
	  recommend.setClickListener(new ClickableSprite.ClickListener() {

		  @Override
		  public void onCancel() {
		  }

		  @Override
		  public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {
			  // Opens the guide when a tap ends on the button. onClick does nothing.
			  showGuide();

			  return true;
		  }

		  @Override
		  public boolean onClick(ClickableSprite _sprite) {


			  return true;
		  }
	  });

    background.addChild(recommend);
    
    String ver = AppSession.getInstance().getLogin().getVersionName();
   
    CCSprite lable = CCLabel.makeLabel("版本:"+ver, "Normal", 20);
    lable.setColor(ccColor3B.ccBLACK);
    lable.setPosition(495,20);
    background.addChild(lable);


      background.addTutorialSprite("lobbyLayer",1,"tutorial/002.png",CGPoint.make(400,170),CGPoint.make(0,0));

      // Added as the last child so that it draws above everything added before it at the same z
      // order.
      settingLayer = new SettingLayer();
      settingLayer.setVisible(false);
      this.addChild(settingLayer);
		// A login queued before the lobby existed runs once, then is cleared so that building the
		// lobby again does not repeat it.
		if(Login.pendingLogin != null){
			AppSession.getInstance().getLogin().showProgress( "登入中請稍候");

			AppSession.getInstance().getLogin().loginWith(Login.pendingLogin);

			Login.pendingLogin = null;
		}

  }


    /**
     * Runs each time the lobby becomes fully visible. Checks the session and login, then refreshes
     * the ad, unread counts and animations, and handles the one-shot messages and the relaunch
     * into the AR app.
     */
    @Override
    public void onEnterTransitionDidFinish()
    {
    	AppSession.getInstance().getLogin().checkSession();
    	AppSession.getInstance().getLogin().checkLogin();
        super.onEnterTransitionDidFinish();
        showAd();
		 reloadUnRead();
		  //第一次進入出現說明
		  SharedPreferences order_book=CCDirector.sharedDirector().getActivity().getSharedPreferences("login_info", Activity.MODE_PRIVATE);
		  // Same "login_info" file the field reads. A missing key counts as first use; after the
		  // guide is shown the flag is written false, so the guide appears once per install.
		  boolean isFirstUse=order_book.getBoolean("login_isFirstUse", true);
		  if(isFirstUse){
			  settingLayer.showGuide();
			  SharedPreferences.Editor editor = order_book.edit();
			  editor.putBoolean("login_isFirstUse", false);
			  editor.apply();
		  }

		  // Shown once, then removed from the session so it does not appear again on the next
		  // entry.
		  String LoginMessage=AppSession.getInstance().getString("LoginMessage");

		  if(LoginMessage.length() !=0){
			  AppSession.getInstance().getLogin().showMessage(LoginMessage);
			AppSession.getInstance().remove("LoginMessage");
		  }
		  if(checkNetWorkSimple()){
			  List<ContentUsageLog> logList = DBRunner.shareInstance().getUnuploadContentUsageLog(AppSession.getInstance().loginData.account);
			  // Queued requests are dropped before the upload step is enqueued, so repeated
			  // entries do not pile up duplicate uploads.
			  DownloadManager.cancelAll();
			  DownloadManager.enqueue(new FlowRequest(new BookFlowStep(logList)));
		  }

		  runShining();
		  

		    // When the activity was started with value "formAR", the extra is removed before the
		    // AR app is launched. Re-entering the lobby then does not launch it again.
		    Intent from = CCDirector.sharedDirector().getActivity().getIntent();
		    Bundle currentIntentExtras = CCDirector.sharedDirector().getActivity().getIntent().getExtras();
		    if(from.hasExtra("value")&& currentIntentExtras.getString("value").equals("formAR")){
		    	from.removeExtra("value");
				Intent LaunchIntent = CCDirector.sharedDirector().getActivity().getPackageManager()
				.getLaunchIntentForPackage(FUNPARK_PACKAGE_NAME);
				LaunchIntent.putExtra("fromFP", "來自funpark:"+ AppSession.getInstance().loginData.funparkId);
				CCDirector.sharedDirector().getActivity().startActivity(LaunchIntent);
		    }
 
    }

	/**
	 * Starts a looping shine on each icon with staggered delays: story 0.5 s, study 0.6, poem 0.7,
	 * funAR 0.8, videomusic 0.9, english 1.0, magazine 1.1, artheather 1.2. The delay repeats on
	 * every loop, so each icon's period is its delay plus 1.8 s; for example story repeats every
	 * 2.3 s and artheather every 3.0 s. The offsets between icons therefore drift over time.
	 */
	private void runShining(){

		// false means the original frame is not restored, so the sprite stays on frame 03 until
		// the next loop.
		CCAnimate anim1 = CCAnimate.action(story.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate1 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f),anim1));

		CCAnimate anim3 = CCAnimate.action(study.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate3 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f+spriteDelayTime),anim3));

		CCAnimate anim6 = CCAnimate.action(poem.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate6 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f+spriteDelayTime+spriteDelayTime),anim6));

		CCAnimate anim7 = CCAnimate.action(funAR.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate7 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f+spriteDelayTime+spriteDelayTime+spriteDelayTime),anim7));

		CCAnimate anim5 = CCAnimate.action(videomusic.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate5 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime),anim5));

		CCAnimate anim4 = CCAnimate.action(english.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate4 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime),anim4));

		CCAnimate anim2 = CCAnimate.action(magazine.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate2 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime),anim2));

		CCAnimate anim8 = CCAnimate.action(artheather.animationByName(animationName),false);
		CCRepeatForever m_runningAnimate8 = CCRepeatForever.action(CCSequence.actions(CCDelayTime.action(0.5f+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime+spriteDelayTime),anim8));


		story.runAction(m_runningAnimate1);
		study.runAction(m_runningAnimate3);
		poem.runAction(m_runningAnimate6);
		funAR.runAction(m_runningAnimate7);
		videomusic.runAction(m_runningAnimate5);
		english.runAction(m_runningAnimate4);
		magazine.runAction(m_runningAnimate2);
		artheather.runAction(m_runningAnimate8);

	}
  /**
   * Creates a new lobby layer on every call, which reruns all the category and DB checks in the
   * constructor.
   */
  public static CCScene scene()
  {
    CCScene scene = CCScene.node();
    LobbyLayer layer = new LobbyLayer();
    layer.setTag(9527);
    scene.addChild(layer);
    return scene;
  }

  /**
   * Stops the ad rotation before leaving. The timer is nulled so showAd knows to create a new one.
   */
  @Override
  public void onExit()
  {
	 if(timer!=null){
    	timer.cancel();
    	timer.purge();
    	timer=null;
	 }
	  settingLayer.setVisible(false);
	  SoundEngine.sharedEngine().stopSound();
	  SoundEngine.sharedEngine().realesSound(2131820556);
    super.onExit();
  }
  /**
   * Opens the recommend overlay. The full-screen black layer uses opacity 153/255, about 60%, and
   * its own listener takes the touches behind the panel.
   */
  public void showGuide(){

			ClickableSprite overlay = ClickableSprite.sprite(ccColor4B.ccc4(0, 0, 0, 255) ,AppSession.getInstance().getScreenSize());
			overlay.setOpacity(153);
			CCLabel label = null;
			CGPoint position = null;
			CGSize contentSize = null;
			ClickableSprite sprite = null;
			ArrayList<String> imgs= new ArrayList<String>();

			ClickableSprite bigSprite = null;
			CGSize size = CCDirector.sharedDirector().winSize();
			overlay.setPosition(size.width / 2, size.height / 2);
			overlay.setIsTargetTouchEnabled(true);
			overlay.setClickListener(new GuideDismissListener());
			this.addChild(overlay);

		try {
				String headName = "Lobby/btn_recommend";
				String path =headName+".png";
				Logger.debug("path:" + path);
				imgs.add(path);

			}catch (Exception e){
				e.printStackTrace();
			}


				// The panel stores "nowIdx" = 0 in its addition map.
				bigSprite = new ClickableSprite("Lobby/img_recommend_bg.png");
				bigSprite.getAddition().put("nowIdx", Integer.valueOf(0));
				contentSize = overlay.getContentSize();
				bigSprite.setPosition(contentSize.width / 2,contentSize.height / 2);
				bigSprite.setClickListener(new GuideBackgroundListener());
				overlay.addChild(bigSprite);
        sprite = new ClickableSprite("Lobby/icon_select_itribe.png");
				sprite.setIsTargetTouchEnabled(true);
				contentSize = bigSprite.getContentSize();
				position = CGPoint.ccp(contentSize.width / 2, contentSize.height / 2 - 25);
				sprite.setPosition(position.x, position.y);
				// The AR entry button is given the overlay itself, so pressing it removes the
				// whole guide.
				sprite.setClickListener(new GuideArButtonListener(overlay));
				bigSprite.addChild(sprite);

		label = CCLabel.makeLabel("愛部落繪本AR", "Normal", 50);
		label.setColor(ccColor3B.ccBLACK);
		label.setPosition(contentSize.width / 2, contentSize.height / 2 -150);
		bigSprite.addChild(label);

    ClickableSprite sprite0 = new ClickableSprite("total/btn_index_close.png");
		sprite0.setIsTargetTouchEnabled(true);
		// Placed at the panel's top-right corner, so with a centred anchor the button overhangs
		// the panel edge.
		sprite0.setPosition(CGPoint.ccp(bigSprite.getContentSize().width ,bigSprite.getContentSize().height));
		sprite0.setClickListener(new GuideCloseListener(overlay));
		bigSprite.addChild(sprite0);
 
		this.setVisible(true);
  }
  public CCLayer getSettingLayer(){
  	return settingLayer;
  }
    //廣告的部分
  
  private void showAd() {
	  // onExit leaves timer null, and a cancelled Timer throws if asked to schedule again.
	  if(timer==null)timer=new Timer();
	
	  
	  // No banner is shown if the device is offline, the ad list is null or empty, or the first
	  // image does not download or decode.
	  if (checkNetWorkSimple()) {
		if(kads == null)return;
		if(kads.isEmpty())return;
		AdItem adItem;
		try {
			adItem = kads.get(0);
		}catch (IndexOutOfBoundsException e){
			e.printStackTrace();
			return;
		}
		Bitmap bitmap = this.getBitmapFromUrl(adItem.getImageUrl());
		if(bitmap == null)return;
		CGSize size =  CGSize.make( bitmap.getWidth(), bitmap.getHeight() );
		ad = ClickableSprite.spriteWithBitmapKey(bitmap,"ad_img0");
		// Centred horizontally; with a centred anchor, y = height/2 puts the banner's bottom edge
		// at y = 0.
		ad.setPosition(background01.getContentSize().width/2,size.height/2);
		ad.setVisible(true);
		ad.setContentSize(size);
		ad.setIsTargetTouchEnabled(true);
		ad.setClickListener(new ClickableSprite.ClickListener() {
			@Override
			public void onCancel() {
			}
				
			@Override
			public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {
				return true;
			}
				
			@Override
			public boolean onClick(ClickableSprite _sprite) {
				SFAndroidViewSprite view = new SFAndroidViewSprite(ccColor4B.ccc4(0, 0, 0, 0), AppSession.getInstance().getScreenSize());
				if(adcount==0)adcount=1;
				if(checkNetWorkSimple()){
					final CGSize size = AppSession.getInstance().getScreenSize();
					SFAndroidViewSprite web = new SFAndroidViewSprite(ccColor4B.ccc4(0, 0, 0, 0), size);
					web.setAutoHideEnabled(true);
					try {
						web.addWebView(kads.get(adcount-1).getLinkUrl());
					}catch (IndexOutOfBoundsException e){
						e.printStackTrace();
						return true;
					}
					LobbyLayer.this.addChild(web);
				} else {
					AppSession.getInstance().getLogin().showLogin();
				}
									
				return true;
			}

		});
	background01.addChild(ad);
	// Starts the 5-second rotation through all ads.
	if(kads.size()!=0){
		timer=createSearchTextTimer(kads);
	}
	{ 
		ClickableSprite closebtn = new ClickableSprite("total/btn_index_close.png");
		closebtn.setScale(0.6f);
		// Close button sits 10 px past the banner's top-right corner, at 0.6 scale.
		closebtn.setPosition(size.width+10, size.height+10);
		closebtn.setIsTargetTouchEnabled(true);
		closebtn.setClickListener(new ClickableSprite.ClickListener() {

				@Override
				public void onCancel() {
				}
					
				@Override
				public boolean onTouch(ClickableSprite _sprite, MotionEvent _event) {
				    // Stops the rotation before removing the banner. reloadUnRead checks ad for
				    // null, but this sprite stays referenced after removal.
				    timer.cancel();
				    timer.purge();
				    timer=null;
				    ad.removeFromParentAndCleanup(true);
					return true;
				}
					
				@Override
				public boolean onClick(ClickableSprite _sprite) {
					return true;
				}
			});
		ad.addChild(closebtn);
		}
	}
	}
 private  boolean checkNetWorkSimple(){
	 return NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity());
  }
  /**
   * Schedules image rotation on the shared timer every 5000 ms with no initial delay. The first
   * run reloads ad 0 over the same image. Example with 3 ads: the run loads 0, 1, 2, then adcount
   * reaches 3, is reset to 0, and the cycle repeats.
   */
  private Timer createSearchTextTimer(final List<AdItem> ads) {
	    timer.schedule(new TimerTask() {
	        @Override
	        public void run() {
				int maxSize=ads.size();
				if(adcount==maxSize)adcount=0;
				Bitmap bm;
				try {
					bm = getBitmapFromUrl(ads.get(adcount).getImageUrl());
				}catch (IndexOutOfBoundsException e){
					e.printStackTrace();
					return;
				}
				// A failed download leaves adcount unchanged, so the same index is tried again on
				// the next tick.
				if(bm==null)return;
				
			// adcount advances only after an image is actually set, which keeps adcount - 1
			// pointing at the shown ad.
			if(ad!=null){
				ad.setTextureBitmap(bm,"kad" + adcount);
				adcount++;
			}
	        }
	    }, 0, 5000);
	    return timer;
	  }
	
	/**
	 * Blocking download and decode. Returns null on any IOException, including a malformed URL,
	 * and also when the bytes do not decode to an image.
	 */
	public Bitmap getBitmapFromUrl(String geturl){
    	Bitmap bitmap = null;
    	try {
			URL url = new URL(geturl);
			URLConnection conn = url.openConnection();
			InputStream is =conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
	        
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return bitmap;
    }

	/**
	 * Recursive delete. The folder is moved to its path plus the current millis, e.g. "dir"
	 * becomes "dir1700000000000", and then the renamed tree is deleted.
	 */
	public static void deleteSDCardFolder(File dir) {
		// rename first so the path is released right away
		File renamed = new File(dir.getAbsolutePath() + System.currentTimeMillis());
		dir.renameTo(renamed);
		// If the rename fails, "renamed" does not exist, this test is false, and nothing is
		// deleted.
		if (renamed.isDirectory()) {
			for (String name : renamed.list()) {
				File child = new File(renamed, name);
				if (child.isDirectory()) {
					deleteSDCardFolder(child);
				} else {
					child.delete();
				}
			}
			renamed.delete();
		}
	}



/**
 * Blocked categories have no label, so each update is guarded by its block flag. Also shows the
 * pay button and the banner only for userType 1 and hides them for everyone else.
 */
public void reloadUnRead() {
	  if(!this.block_study)
		  this.unRead_study.setString(DBRunner.shareInstance().getUnReadBookNumber(Contents.Category.STUDY));
	  if(!this.block_story)
		  this.unRead_story.setString(DBRunner.shareInstance().getUnReadBookNumber(Contents.Category.STORY));
	  if(!this.block_magazine)
		  this.unRead_magazine.setString(DBRunner.shareInstance().getUnReadBookNumber(Contents.Category.MAGAZINE));
	  if(!this.block_english)
		  this.unRead_english.setString(DBRunner.shareInstance().getUnReadBookNumber(Contents.Category.ENGLISH));
	  if(!this.block_multimedia)
		  this.unRead_videomusic.setString(DBRunner.shareInstance().getUnReadBookNumber(Contents.Category.MOVIE));
	  if(!this.block_poem)
		  this.unRead_poem.setString(DBRunner.shareInstance().getUnReadBookNumber(Contents.Category.POEM));
	  Logger.info("cursor count:" + Contents.Category.OPEN711);
	  if(1==AppSession.getInstance().loginData.userType){
		  pay.setVisible(true);
		  if(ad!=null)
			  ad.setVisible(true);
	  }else{
		  pay.setVisible(false);
		  if(ad!=null)
			  ad.setVisible(false);
	  }
	  
  }
  /**
   * Both branches confirm before leaving. If the app is installed, 確定 launches it with a "fromFP"
   * extra; otherwise 確定 opens its store page. 取消 does nothing.
   */
  public void launchFunpark(Context context) {
	  if(isAppInstalled(context, FUNPARK_PACKAGE_NAME)){
	  		AppSession.getInstance().getLogin().showDialog( "提醒", "即將前往「FunPark Fun實境」APP。", "確定", (dialog, which) -> {
	  				Intent LaunchIntent = CCDirector.sharedDirector().getActivity().getPackageManager()
	  						.getLaunchIntentForPackage(FUNPARK_PACKAGE_NAME);
	  				LaunchIntent.putExtra("fromFP", "來自funpark:"+ AppSession.getInstance().loginData.funparkId);
	  				CCDirector.sharedDirector().getActivity().startActivity(LaunchIntent);
	  			},
	  				  "取消", (dialog, which) -> {});
	  }else{
	  		AppSession.getInstance().getLogin().showDialog( "提醒", "即將前往「FunPark Fun實境」APP。", "確定", (dialog, which) -> goToDownloadPage(context),
	  				  "取消", (dialog, which) -> {});
	  		  
	  }
  }
  /**
   * An uninstalled package throws NameNotFoundException, which is turned into false.
   */
  public static boolean isAppInstalled(Context context, String packagename) {
	    PackageInfo packageInfo;
	    
	    try {
	        packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        packageInfo = null;
	    } 
	    if (packageInfo == null) {
	        return false;
	    } else {
	        return true;
	    }
	}
  /**
   * If no activity can open the store link, the exception is printed and nothing else happens.
   */
  public static void goToDownloadPage(Context context){
      Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=tw.com.gardatro.funparkar");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      try {
          context.startActivity(intent);
      } catch (android.content.ActivityNotFoundException e) {
          // 如果找不到就不下載了
          e.printStackTrace();
      }
  }

	// AR support is currently switched off
	boolean maybeEnableArButton() {
        return false;
    }
     boolean isArCoreInstall() {
        return false;
    }
    
}
