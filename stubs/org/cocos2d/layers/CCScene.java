// Stand-in for the cocos2d-android engine (no registry serves it): the root node the director runs.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;

public class CCScene extends CCNode {
    protected CCScene() {
        CGSize s = CCDirector.sharedDirector().winSize();
        setContentSize(s.width, s.height);
        setAnchorPoint(0.5f, 0.5f);
        setRelativeAnchorPoint(false);
    }

    public static CCScene node() {
        return new CCScene();
    }
}
