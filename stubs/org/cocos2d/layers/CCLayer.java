// Stand-in for the cocos2d-android engine (no registry serves it): a window-sized node that, when
// touch-enabled, receives the host view's touches while it runs.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGSize;

public class CCLayer extends CCNode implements CCTouchDelegateProtocol {
    protected boolean isTouchEnabled_;

    protected CCLayer() {
        CGSize s = CCDirector.sharedDirector().winSize();
        setContentSize(s.width, s.height);
        setAnchorPoint(0.5f, 0.5f);
        setRelativeAnchorPoint(false);
    }

    public static CCLayer node() {
        return new CCLayer();
    }

    /** Registers this layer for every touch (priority 0). */
    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
    }

    public boolean isTouchEnabled() {
        return isTouchEnabled_;
    }

    public void setIsTouchEnabled(boolean enabled) {
        if (isTouchEnabled_ == enabled) {
            return;
        }
        isTouchEnabled_ = enabled;
        if (isRunning()) {
            if (enabled) {
                registerWithTouchDispatcher();
            } else {
                CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
            }
        }
    }

    @Override
    public void onEnter() {
        if (isTouchEnabled_) {
            registerWithTouchDispatcher();
        }
        super.onEnter();
    }

    @Override
    public void onExit() {
        if (isTouchEnabled_) {
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
        super.onExit();
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }
}
