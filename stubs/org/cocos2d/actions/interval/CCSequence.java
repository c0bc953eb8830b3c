// Stand-in for the cocos2d-android engine (no registry serves it): runs actions one after another.
package org.cocos2d.actions.interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
    private final List<CCFiniteTimeAction> actions;
    private int index;
    private boolean currentStarted;
    private boolean done;
    private float rest;

    protected CCSequence(List<CCFiniteTimeAction> actions) {
        super(total(actions));
        this.actions = actions;
    }

    private static float total(List<CCFiniteTimeAction> actions) {
        float d = 0;
        for (CCFiniteTimeAction a : actions) {
            d += a.getDuration();
        }
        return d;
    }

    public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... more) {
        List<CCFiniteTimeAction> list = new ArrayList<>();
        list.add(first);
        list.addAll(Arrays.asList(more));
        return new CCSequence(list);
    }

    @Override
    public void startWithTarget(CCNode node) {
        super.startWithTarget(node);
        index = 0;
        currentStarted = false;
        done = false;
        rest = 0;
    }

    @Override
    public void step(float dt) {
        float t = dt;
        while (index < actions.size()) {
            CCFiniteTimeAction a = actions.get(index);
            if (!currentStarted) {
                a.startWithTarget(target);
                currentStarted = true;
            }
            a.step(t);
            if (!a.isDone()) {
                return;
            }
            t = a.overflow();
            a.stop();
            index++;
            currentStarted = false;
        }
        done = true;
        rest = t;
    }

    /**
     * An empty body: here step drives the actions, so calling update(t) directly moves nothing,
     * unlike the engine's sequence, whose update runs its actions.
     */
    @Override
    public void update(float t) {
    }

    @Override
    public void stop() {
        if (currentStarted && index < actions.size()) {
            actions.get(index).stop();
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public float overflow() {
        return rest;
    }
}
