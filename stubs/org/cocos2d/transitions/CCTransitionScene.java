// Stand-in for the cocos2d-android engine (no registry serves it): a scene that shows the switch from
// the running scene to a new one over a duration and then hands the director the new scene.
package org.cocos2d.transitions;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunCallable;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class CCTransitionScene extends CCScene {
    protected final float duration;
    protected final CCScene inScene;
    protected CCScene outScene;
    /** The actions start() runs on the two scenes; finish() stops them. */
    protected CCAction inAction;
    protected CCAction outAction;
    private boolean finished;

    protected CCTransitionScene(float duration, CCScene scene) {
        this.duration = duration;
        this.inScene = scene;
    }

    public static CCTransitionScene transition(float duration, CCScene scene) {
        return new CCTransitionScene(duration, scene);
    }

    /** Set by the director: the scene running when the transition started. */
    public void setOutScene(CCScene scene) {
        outScene = scene;
    }

    public CCScene getOutScene() {
        return outScene;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        inScene.onEnter();
        start();
        runAction(CCSequence.actions(CCDelayTime.action(duration), CCCallFunCallable.action(this::finish)));
    }

    /** Starts the visible part of the transition (subclasses move the scenes). */
    protected void start() {
    }

    /** Ends the transition: the outgoing scene leaves, the incoming one runs on. */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (inAction != null) {
            inScene.stopAction(inAction);
        }
        inScene.setPosition(0, 0);
        if (outScene != null) {
            if (outAction != null) {
                outScene.stopAction(outAction);
            }
            outScene.setPosition(0, 0);
            outScene.onExit();
            outScene.cleanup();
        }
        CCDirector.sharedDirector().finishTransition(this, inScene);
        super.onExit();
        super.cleanup();
        inScene.onEnterTransitionDidFinish();
    }

    @Override
    public void onExit() {
        super.onExit();
        if (!finished) {
            finished = true;
            inScene.onExit();
            if (outScene != null) {
                outScene.onExit();
                outScene.cleanup();
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (inScene.isRunning()) {
            return;
        }
        inScene.cleanup();
    }
}
