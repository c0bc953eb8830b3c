/*
 * Book-choice screen variant whose item selection starts movie playback through the session's
 * login object instead of opening a preview. On entry it stores a "from4k_media" flag in the
 * session, sets the search bar flag, builds the shared top tools and hides the menu.
 */
package tw.com.gardatro.layer.Movie;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCNode;

import tw.com.gardatro.layer.ASBookChoiceLayer;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

public class FourK_mediaLayer extends ASBookChoiceLayer {
    public FourK_mediaLayer() {
        this.trackerViewName = "4K家庭";
    }

    /**
     * Makes this layer the session's active layer.
     */
    public void fromFourK_mediaLayerActivity() {
        AppSession.getInstance().setActiveLayer(this);
    }

    @Override
    protected void goBookPreviewLayer(ClickableSprite clickableSprite) {
        AppSession.getInstance().getClass();
        AppSession.getInstance().getLogin().playMovie();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        AppSession.getInstance().putBoolean("from4k_media", Boolean.TRUE);
        // Set before setupTopCommonTools runs on the next line.
        this.mBolInitSearchBar = true;
        setupTopCommonTools(this);
        setMenuVisible(false);
    }

    public static CCScene scene() {
        CCScene cCScene = CCScene.node();
        CCNode fourK_mediaLayer = new FourK_mediaLayer();
        // Tag 9527 matches the tag each scene() factory in this package gives its layer.
        fourK_mediaLayer.setTag(9527);
        cCScene.addChild(fourK_mediaLayer);
        return cCScene;
    }
}
