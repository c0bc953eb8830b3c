// Stand-in for the cocos2d-android engine (no registry serves it): the timers of CCNode.schedule(...),
// advanced by the director's frames on the main looper.
package org.cocos2d.actions;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCNode;

public final class CCScheduler {
    private static final CCScheduler INSTANCE = new CCScheduler();

    private final List<Timer> timers = new ArrayList<>();

    private static final class Timer {
        final CCNode target;
        final UpdateCallback callback;
        final float interval;
        int repeatsLeft; // -1: forever
        float delay;
        float elapsed;
        boolean paused;

        Timer(CCNode target, UpdateCallback callback, float interval, int repeat, float delay, boolean paused) {
            this.target = target;
            this.callback = callback;
            this.interval = interval;
            this.repeatsLeft = repeat;
            this.delay = delay;
            this.paused = paused;
        }
    }

    public static CCScheduler sharedScheduler() {
        return INSTANCE;
    }

    /** repeat: number of calls after the first one, or -1 for ever. */
    public void schedule(UpdateCallback callback, CCNode target, float interval, int repeat, float delay,
                         boolean paused) {
        // If the same callback is already scheduled for the target, this stub keeps that timer as
        // it was, with its old interval, delay and pause state; cocos2d instead updates the
        // existing timer's interval.
        for (Timer t : timers) {
            if (t.callback == callback && t.target == target) {
                return;
            }
        }
        timers.add(new Timer(target, callback, interval, repeat, delay, paused));
    }

    public void unschedule(UpdateCallback callback, CCNode target) {
        for (int i = timers.size() - 1; i >= 0; i--) {
            Timer t = timers.get(i);
            if (t.callback == callback && t.target == target) {
                timers.remove(i);
            }
        }
    }

    public void unscheduleAll(CCNode target) {
        for (int i = timers.size() - 1; i >= 0; i--) {
            if (timers.get(i).target == target) {
                timers.remove(i);
            }
        }
    }

    public void setPaused(CCNode target, boolean paused) {
        for (Timer t : timers) {
            if (t.target == target) {
                t.paused = paused;
            }
        }
    }

    public boolean hasActiveTimers() {
        for (Timer t : timers) {
            if (!t.paused) {
                return true;
            }
        }
        return false;
    }

    public void removeAll() {
        timers.clear();
    }

    /** One frame: every unpaused timer whose interval has passed is called. */
    public void tick(float dt) {
        for (Timer t : new ArrayList<>(timers)) {
            if (t.paused || !timers.contains(t)) {
                continue;
            }
            if (t.delay > 0) {
                t.delay -= dt;
                if (t.delay <= 0) {
                    t.delay = 0;
                    fire(t, dt);
                }
                continue;
            }
            t.elapsed += dt;
            if (t.elapsed >= t.interval) {
                float passed = t.elapsed;
                // This stub carries the overshoot into the next interval (interval 0.5, elapsed
                // 0.6: the callback gets 0.6 and about 0.1 is kept), whereas cocos2d's timer
                // restarts from zero after each call.
                t.elapsed = t.interval > 0 ? t.elapsed % t.interval : 0;
                fire(t, passed);
            }
        }
    }

    private void fire(Timer t, float dt) {
        t.callback.update(dt);
        if (t.repeatsLeft == 0) {
            timers.remove(t);
        } else if (t.repeatsLeft > 0) {
            t.repeatsLeft--;
        }
    }
}
