/*
 * Handles touches on the keyword ad sprite. When the network is connected, it loads the link of
 * the first adList entry into the layer tagged 9527 in a new web view scene and slides to that
 * scene. Otherwise it asks Login to show its login view.
 */
package tw.com.gardatro.layer;

import b8.NetworkUtil;

import android.view.MotionEvent;

import j7.AppSession;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCSlideInRTransition;

import model.AdItem;
import b8.Logger;

import tw.com.gardatro.utilities.cocos2d.ClickableSprite;

final class KwordsAdClickListener implements ClickableSprite.ClickListener {
	@Override
	public void onCancel() {
	}

	@Override
	public boolean onTouch(ClickableSprite sprite, MotionEvent event) {
        if(NetworkUtil.isConnected(CCDirector.sharedDirector().getActivity())){
            CCScene scene = ASWebViewLayer.scene();
            ASWebViewLayer layer = (ASWebViewLayer) scene
                    .getChildByTag(9527);
            if (layer != null) {
                // Always the first adList entry, which is the same entry whose image
                // BookcityBookbriefLayer downloads for this sprite.
                AdItem item = AppSession.getInstance()
                        .adList.get(0);
				layer.addWebView(item.getLinkUrl());
				Logger.log("kwordsAD.getId()="+item.getId());
            }
            // The scene is replaced even when no tagged layer is found.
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

	public KwordsAdClickListener() {
	}
}
