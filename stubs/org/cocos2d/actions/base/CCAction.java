// Stand-in for the cocos2d-android engine (no registry serves it): an action run on a node by the
// CCActionManager, one step per director frame; written from the app's calls.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
    protected CCNode target;
    private int tag = -1;

    public void startWithTarget(CCNode node) {
        target = node;
    }

    public void stop() {
    }

    public abstract boolean isDone();

    /** Advances the action by dt seconds. */
    public abstract void step(float dt);

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
