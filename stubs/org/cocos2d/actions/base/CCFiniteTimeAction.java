// Stand-in for the cocos2d-android engine (no registry serves it): an action with a duration.
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
    protected float duration;

    protected CCFiniteTimeAction(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    /** Time of the last step left over after the action ended, handed to the next one of a sequence. */
    public abstract float overflow();
}
