// Stand-in for the cocos2d-android engine (no registry serves it): a scheduled callback, written from the app's calls.
package org.cocos2d.actions;

public interface UpdateCallback {
    void update(float dt);
}
