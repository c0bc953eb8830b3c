/*
 * A layer that fills the screen with a web view and goes back to the stored previous scene when
 * that view is hidden. The constructor centres the view sprite and wires its hide listener to
 * returnToPreviousScene; addWebView loads a URL into it; scene() wraps a new layer in a scene for
 * the director.
 */
package tw.com.gardatro.layer;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.transitions.CCSlideInLTransition;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;

public class ASWebViewLayer extends ASRunScenesListener {
    private String mURL = "http://www.google.com";
    /**
     * On hide, slides back to the previous scene stored in AppSession.
     */
    private final SFAndroidViewSprite.HideListener sfasListener = new SFAndroidViewSprite.HideListener() {
        @Override
        public void onHide() {
            //返回
            returnToPreviousScene();
        }
    };
    /**
     * Transparent background sized to the session's screen size; built with the field, before the
     * constructor body centres it.
     */
    private final SFAndroidViewSprite sfAndroidView = new SFAndroidViewSprite(ccColor4B.ccc4(0, 0, 0, 0), AppSession.getInstance().getScreenSize());

    public ASWebViewLayer() {
        super();
        CGSize size = CCDirector.sharedDirector().winSize();

        sfAndroidView.setPosition(size.width / 2, size.height / 2);
        sfAndroidView.setHideListener(sfasListener);
        addChild(sfAndroidView);
	}

	public void addWebView(String url) {
        mURL = url;
        sfAndroidView.addWebView(mURL);
	}

	public static void returnToPreviousScene() {
		replaceWithPreviousScene();
	}

	private static void replaceWithPreviousScene() {
		// With no stored previous scene nothing happens and the web view stays; otherwise a 0.5 s
		// slide-in-from-left transition replaces the current scene.
		CCScene s = AppSession.getInstance().getPreviousScene();
		if (s != null) {
            CCDirector.sharedDirector().replaceScene(
                    CCSlideInLTransition.transition(0.5f, s));
		}
	}

    public static CCScene scene() {
        CCScene scene = CCScene.node();

        CCNode layer = new ASWebViewLayer();
        layer.setTag(9527);

        // add layer as a child to scene
        scene.addChild(layer);

        return scene;
    }
}
