// Stand-in for the cocos2d-android engine (no registry serves it): an action done in one step.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCInstantAction extends CCFiniteTimeAction {
    private boolean done;
    private float rest;

    protected CCInstantAction() {
        super(0);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        done = false;
    }

    @Override
    public void step(float dt) {
        done = true;
        rest = dt;
        execute();
    }

    protected abstract void execute();

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public float overflow() {
        return rest;
    }
}
