// Stand-in for the cocos2d-android engine (no registry serves it): the new scene slides in from the
// right while the running one slides out.
package org.cocos2d.transitions;

import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class CCSlideInRTransition extends CCTransitionScene {
    protected CCSlideInRTransition(float duration, CCScene scene) {
        super(duration, scene);
    }

    public static CCSlideInRTransition transition(float duration, CCScene scene) {
        return new CCSlideInRTransition(duration, scene);
    }

    @Override
    protected void start() {
        float w = CCDirector.sharedDirector().winSize().width;
        inScene.setPosition(w, 0);
        inAction = inScene.runAction(CCMoveTo.action(duration, CGPoint.zero()));
        if (outScene != null) {
            outAction = outScene.runAction(CCMoveBy.action(duration, CGPoint.ccp(-w, 0)));
        }
    }
}
