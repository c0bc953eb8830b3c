// Stand-in for the cocos2d-android engine (no registry serves it): shows an animation's frames on a
// sprite, each for the animation's delay.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
    private final CCAnimation animation;
    private final boolean restoreOriginalFrame;
    private CCSpriteFrame originalFrame;

    protected CCAnimate(CCAnimation animation, boolean restoreOriginalFrame) {
        super(animation.frames().size() * animation.getDelay());
        this.animation = animation;
        this.restoreOriginalFrame = restoreOriginalFrame;
    }

    public static CCAnimate action(CCAnimation animation, boolean restoreOriginalFrame) {
        return new CCAnimate(animation, restoreOriginalFrame);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        originalFrame = ((CCSprite) node).displayedFrame();
    }

    @Override
    public void update(float t) {
        List<CCSpriteFrame> frames = animation.frames();
        if (frames.isEmpty()) {
            return;
        }
        int i = Math.min(frames.size() - 1, (int) (t * frames.size()));
        ((CCSprite) target).setDisplayFrame(frames.get(i));
    }

    @Override
    public void stop() {
        if (restoreOriginalFrame && target != null) {
            ((CCSprite) target).setDisplayFrame(originalFrame);
        }
    }
}
