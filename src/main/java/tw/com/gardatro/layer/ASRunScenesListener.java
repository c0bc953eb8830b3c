/*
 * A base layer that scales itself by the session's scale factor when built and reports each screen
 * entry to AppSession by its runtime class.
 */
package tw.com.gardatro.layer;

import b8.Logger;

import j7.AppSession;

import org.cocos2d.layers.CCLayer;

public class ASRunScenesListener extends CCLayer {
	protected String trackerViewName="";
	protected ASRunScenesListener(){
		//建構式(constructor)所有繼承的Layer，都會被呼叫
		setScale(AppSession.getInstance().getScaleFactor());
	}	
	
	
	@Override
	public void onEnter(){
		super.onEnter();
		//*Event.經由onEnter呼叫，當Scene執行呼叫此Layer
		//若要讓所有繼承Layer在進入時執行一某些功能，可寫到這裡去到service去(AppSession)做一些事情
		
		AppSession.getInstance().trackScreen(getClass());
		sendTrackerViewName();
	}
	
	@Override
	public void onExit(){
		super.onExit();
		stopTrackerViewName();
	}
	

	
	/**
	 * Only logs; its onExit counterpart does nothing.
	 */
	void sendTrackerViewName(){
		Logger.info("send tracker view name(do nothing)");
	}	
	

	void stopTrackerViewName(){;}
}
