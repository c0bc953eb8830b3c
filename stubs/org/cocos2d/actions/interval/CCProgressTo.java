// Stand-in for the cocos2d-android engine (no registry serves it): moves a progress timer to a percentage.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.CCProgressTimer;
import org.cocos2d.nodes.CCNode;

public class CCProgressTo extends CCIntervalAction {
    private final float to;
    private float from;

    protected CCProgressTo(float duration, float percent) {
        super(duration);
        to = percent;
    }

    public static CCProgressTo action(float duration, float percent) {
        return new CCProgressTo(duration, percent);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        from = ((CCProgressTimer) node).getPercentage();
    }

    @Override
    public void update(float t) {
        ((CCProgressTimer) target).setPercentage(from + (to - from) * t);
    }
}
