// Stand-in for the cocos2d-android engine (no registry serves it): runs the actions of every node,
// one step per director frame on the main looper.
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public final class CCActionManager {
    private static final CCActionManager INSTANCE = new CCActionManager();

    private static final class Entry {
        final CCAction action;
        final CCNode target;
        boolean paused;

        Entry(CCAction action, CCNode target, boolean paused) {
            this.action = action;
            this.target = target;
            this.paused = paused;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public static CCActionManager sharedManager() {
        return INSTANCE;
    }

    /**
     * Pause is kept per entry in this stub, so pauseTarget affects only actions already added and
     * a later unpaused addAction runs at once; cocos2d keeps it per target, using this argument
     * only when the target has no actions yet.
     */
    public void addAction(CCAction action, CCNode target, boolean paused) {
        entries.add(new Entry(action, target, paused));
        action.startWithTarget(target);
    }

    public void removeAction(CCAction action) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).action == action) {
                entries.remove(i).action.stop();
            }
        }
    }

    public void removeAllActions(CCNode target) {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).target == target) {
                entries.remove(i).action.stop();
            }
        }
    }

    public void removeAllActions() {
        entries.clear();
    }

    public int numberOfRunningActions(CCNode target) {
        int n = 0;
        for (Entry e : entries) {
            if (e.target == target) {
                n++;
            }
        }
        return n;
    }

    public void pauseTarget(CCNode target) {
        setPaused(target, true);
    }

    public void resumeTarget(CCNode target) {
        setPaused(target, false);
    }

    private void setPaused(CCNode target, boolean paused) {
        for (Entry e : entries) {
            if (e.target == target) {
                e.paused = paused;
            }
        }
    }

    public boolean hasActiveActions() {
        for (Entry e : entries) {
            if (!e.paused) {
                return true;
            }
        }
        return false;
    }

    /** One frame: each unpaused action advances by dt; finished ones are stopped and dropped. */
    public void tick(float dt) {
        for (Entry e : new ArrayList<>(entries)) {
            if (e.paused || !entries.contains(e)) {
                continue;
            }
            e.action.step(dt);
            if (e.action.isDone() && entries.remove(e)) {
                e.action.stop();
            }
        }
    }
}
