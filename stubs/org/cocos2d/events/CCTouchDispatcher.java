// Stand-in for the cocos2d-android engine (no registry serves it): hands the host view's MotionEvents
// to the registered delegates, written from the app's calls.
//
// Order: ascending priority number; among equal priorities the delegate registered last comes first
// (children register after their parents, so the node on top is asked first).
// A standard delegate (addDelegate) gets every event of each touch that reaches it, whatever it
// returns. A targeted delegate (addTargetedDelegate) is asked on each touch-down; returning true
// claims the pointer: it then gets that pointer's moves, end or cancel, and if it swallows, no
// delegate after it sees the touch.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

public class CCTouchDispatcher {
    private static CCTouchDispatcher shared;

    private static final class Handler {
        final CCTouchDelegateProtocol delegate;
        final int priority;
        final boolean targeted;
        final boolean swallows;

        Handler(CCTouchDelegateProtocol delegate, int priority, boolean targeted, boolean swallows) {
            this.delegate = delegate;
            this.priority = priority;
            this.targeted = targeted;
            this.swallows = swallows;
        }
    }

    private final List<Handler> handlers = new ArrayList<>();
    private boolean dispatchEvents = true;
    /** pointer id -> targeted handlers that claimed it */
    private final Map<Integer, List<Handler>> claims = new HashMap<>();
    /** standard handlers that the current gesture reached */
    private final List<Handler> reached = new ArrayList<>();

    public static CCTouchDispatcher sharedDispatcher() {
        if (shared == null) {
            shared = new CCTouchDispatcher();
        }
        return shared;
    }

    public void addDelegate(CCTouchDelegateProtocol delegate, int priority) {
        add(new Handler(delegate, priority, false, false));
    }

    public void addTargetedDelegate(CCTouchDelegateProtocol delegate, int priority, boolean swallowsTouches) {
        add(new Handler(delegate, priority, true, swallowsTouches));
    }

    private void add(Handler h) {
        removeDelegate(h.delegate);
        int i = 0;
        while (i < handlers.size() && handlers.get(i).priority < h.priority) {
            i++;
        }
        handlers.add(i, h);
    }

    public void removeDelegate(CCTouchDelegateProtocol delegate) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            Handler h = handlers.get(i);
            if (h.delegate == delegate) {
                handlers.remove(i);
                reached.remove(h);
                for (List<Handler> c : claims.values()) {
                    c.remove(h);
                }
            }
        }
    }

    public void removeAllDelegates() {
        handlers.clear();
        claims.clear();
        reached.clear();
    }

    public void setDispatchEvents(boolean dispatch) {
        dispatchEvents = dispatch;
    }

    /** Delivers one event of the host view; true when a delegate took it. */
    public boolean dispatch(MotionEvent event) {
        if (!dispatchEvents) {
            return false;
        }
        int action = event.getActionMasked();
        int pointer = event.getPointerId(event.getActionIndex());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                claims.clear();
                reached.clear();
                return began(event, pointer);
            case MotionEvent.ACTION_POINTER_DOWN:
                return began(event, pointer);
            case MotionEvent.ACTION_MOVE:
                return moved(event);
            case MotionEvent.ACTION_POINTER_UP:
                return ended(event, pointer, false);
            case MotionEvent.ACTION_UP:
                return ended(event, pointer, false);
            case MotionEvent.ACTION_CANCEL:
                return ended(event, pointer, true);
            default:
                return false;
        }
    }

    private boolean began(MotionEvent event, int pointer) {
        boolean taken = false;
        for (Handler h : new ArrayList<>(handlers)) {
            if (!handlers.contains(h)) {
                continue;
            }
            if (h.targeted) {
                if (h.delegate.ccTouchesBegan(event)) {
                    taken = true;
                    List<Handler> c = claims.get(pointer);
                    if (c == null) {
                        c = new ArrayList<>();
                        claims.put(pointer, c);
                    }
                    c.add(h);
                    if (h.swallows) {
                        break;
                    }
                }
            } else {
                if (!reached.contains(h)) {
                    reached.add(h);
                }
                taken |= h.delegate.ccTouchesBegan(event);
            }
        }
        return taken;
    }

    private boolean moved(MotionEvent event) {
        boolean taken = false;
        Set<Handler> claimers = new HashSet<>();
        for (List<Handler> c : claims.values()) {
            claimers.addAll(c);
        }
        for (Handler h : new ArrayList<>(handlers)) {
            if (h.targeted && claimers.contains(h)) {
                h.delegate.ccTouchesMoved(event);
                taken = true;
            }
        }
        for (Handler h : new ArrayList<>(reached)) {
            taken |= h.delegate.ccTouchesMoved(event);
        }
        return taken;
    }

    private boolean ended(MotionEvent event, int pointer, boolean cancelled) {
        boolean taken = false;
        List<Handler> c = claims.remove(pointer);
        if (c != null) {
            for (Handler h : c) {
                if (cancelled) {
                    h.delegate.ccTouchesCancelled(event);
                } else {
                    h.delegate.ccTouchesEnded(event);
                }
                taken = true;
            }
        }
        for (Handler h : new ArrayList<>(reached)) {
            taken |= cancelled ? h.delegate.ccTouchesCancelled(event) : h.delegate.ccTouchesEnded(event);
        }
        return taken;
    }
}
