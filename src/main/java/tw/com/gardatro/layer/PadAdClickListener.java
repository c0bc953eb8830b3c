/*
 * Handles touches on the pad ad sprite. When the network is connected, it resets Login's views,
 * loads the first padAdList entry's link into the web view layer tagged 9527 and slides to that
 * scene. Otherwise it shows the login view.
 */
package tw.com.gardatro.layer;

import b8.NetworkUtil;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import tw.com.gardatro.Login;
import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class PadAdClickListener implements ClickableSprite.ClickListener {
    @Override
    public void onCancel() {
    }

    @Override
    public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
        if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())){
            Login login = AppSession.getInstance().getLogin();
            // resetViews is handed to Login.runOnUiThread rather than called directly, and the
            // scene switch below does not wait for it.
            login.runOnUiThread(login::resetViews);
            CCScene scene = ASWebViewLayer.scene();
            ASWebViewLayer layer = (ASWebViewLayer) scene
                    .getChildByTag(9527);
            if (layer != null) {
                layer.addWebView((AppSession.getInstance()
                        .padAdList.get(0)).getLinkUrl());
            }
            CCDirector.sharedDirector().replaceScene(CCSlideInRTransition.transition(0.5f, scene));
        }else{
            AppSession.getInstance().getLogin().showLogin();
        }
        return true;
    }

    @Override
    public boolean onClick(ClickableSprite sprite) {
        return true;
    }

    public PadAdClickListener() {
    }
}
