// Stand-in for the cocos2d-android engine (no registry serves it): moves the node by an offset over a duration.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
    private final CGPoint offset;

    protected CCMoveBy(float duration, CGPoint offset) {
        super(duration, offset);
        this.offset = CGPoint.make(offset.x, offset.y);
    }

    public static CCMoveBy action(float duration, CGPoint offset) {
        return new CCMoveBy(duration, offset);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        delta = CGPoint.make(offset.x, offset.y);
    }
}
