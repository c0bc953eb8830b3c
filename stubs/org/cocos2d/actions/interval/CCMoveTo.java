// Stand-in for the cocos2d-android engine (no registry serves it): moves the node to a point over a duration.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
    protected final CGPoint end;
    protected CGPoint start;
    protected CGPoint delta;

    protected CCMoveTo(float duration, CGPoint position) {
        super(duration);
        end = CGPoint.make(position.x, position.y);
    }

    public static CCMoveTo action(float duration, CGPoint position) {
        return new CCMoveTo(duration, position);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        CGPoint p = node.getPosition();
        start = CGPoint.make(p.x, p.y);
        delta = CGPoint.make(end.x - start.x, end.y - start.y);
    }

    @Override
    public void update(float t) {
        target.setPosition(start.x + delta.x * t, start.y + delta.y * t);
    }
}
