// Stand-in for the cocos2d-android engine (no registry serves it): repeats an interval action until stopped.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
    private final CCIntervalAction inner;

    protected CCRepeatForever(CCIntervalAction action) {
        inner = action;
    }

    public static CCRepeatForever action(CCIntervalAction action) {
        return new CCRepeatForever(action);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        inner.startWithTarget(node);
    }

    @Override
    public void step(float dt) {
        inner.step(dt);
        // an action shorter than a frame may end several times in one step
        for (int guard = 0; inner.isDone() && guard < 100; guard++) {
            float rest = inner.overflow();
            inner.stop();
            inner.startWithTarget(target);
            if (rest <= 0) {
                break;
            }
            inner.step(rest);
        }
    }

    @Override
    public void stop() {
        inner.stop();
    }

    @Override
    public boolean isDone() {
        return false;
    }
}
