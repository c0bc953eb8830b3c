// Stand-in for the cocos2d-android engine (no registry serves it): moves the node to a point at once.
package org.cocos2d.actions.instant;

import org.cocos2d.types.CGPoint;

public class CCPlace extends CCInstantAction {
    private final CGPoint position;

    protected CCPlace(CGPoint position) {
        this.position = CGPoint.make(position.x, position.y);
    }

    public static CCPlace action(CGPoint position) {
        return new CCPlace(position);
    }

    @Override
    protected void execute() {
        target.setPosition(position.x, position.y);
    }
}
