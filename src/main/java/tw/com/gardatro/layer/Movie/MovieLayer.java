/*
 * Book-choice screen for the video library whose item selections play a movie through the
 * session's login object. On entry it builds the top tools with the search bar flag set. If
 * MovieViewActivity has just exited, it clears that exit flag, clears the search bar flag and
 * shows the multimedia guide, which also makes this layer the session's active layer.
 */
package tw.com.gardatro.layer.Movie;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;

import tw.com.gardatro.MovieViewActivity;
import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class MovieLayer extends ASBookChoiceLayer
{

	public MovieLayer()
	{
		this.trackerViewName = "Fun影片";
	}
	
	public void fromMovieViewActivity()
	{
		AppSession.getInstance().setActiveLayer(this);
	}
	
	@Override
	protected void goBookPreviewLayer(ClickableSprite s)
	{
		AppSession.getInstance().getClass();
		AppSession.getInstance().getLogin().playMovie();
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		mBolInitSearchBar = true;
		setupTopCommonTools(this);
		if (MovieViewActivity.exited) {
			// Clearing the static flag first means the guide shows once for each exit of
			// MovieViewActivity, not on every later entry.
			MovieViewActivity.exited = false;
			// Cleared only after setupTopCommonTools has run, so that call saw it set.
			mBolInitSearchBar = false;
			showGuideFromMovieLayer();
		}
		
	}
	
	void showGuideFromMovieLayer()
	{
		AppSession.getInstance().getClass();
		AppSession.getInstance().getLogin().showGuide(this, "multimedia");
		fromMovieViewActivity();
	}

	public static CCScene scene()
	{
		CCScene scene = CCScene.node();
		CCNode layer = new MovieLayer();
		layer.setTag(9527);
		scene.addChild(layer);
		return scene;
	}
	
}
