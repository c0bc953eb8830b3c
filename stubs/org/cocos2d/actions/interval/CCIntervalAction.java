// Stand-in for the cocos2d-android engine (no registry serves it): an action spread over its duration;
// update(t) gets the elapsed fraction 0..1.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCFiniteTimeAction {
    protected float elapsed;
    private boolean firstStep;

    protected CCIntervalAction(float duration) {
        super(duration);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        elapsed = 0;
        firstStep = true;
    }

    @Override
    public void step(float dt) {
        if (firstStep) {
            firstStep = false;
            elapsed = 0;
        }
        // The engine drops dt on the first step; this stub counts it from the first step.
        elapsed += dt;
        update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
    }

    public abstract void update(float t);

    @Override
    public boolean isDone() {
        return !firstStep && elapsed >= duration;
    }

    @Override
    public float overflow() {
        return Math.max(0, elapsed - duration);
    }

}
