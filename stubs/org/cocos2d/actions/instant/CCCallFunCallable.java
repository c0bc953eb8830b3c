// Stand-in for the cocos2d-android engine (no registry serves it): calls back when reached in a sequence.
package org.cocos2d.actions.instant;

public class CCCallFunCallable extends CCInstantAction {
    public interface CCCallFuncCallableCallback {
        void call();
    }

    private final CCCallFuncCallableCallback callback;

    protected CCCallFunCallable(CCCallFuncCallableCallback callback) {
        this.callback = callback;
    }

    public static CCCallFunCallable action(CCCallFuncCallableCallback callback) {
        return new CCCallFunCallable(callback);
    }

    @Override
    protected void execute() {
        callback.call();
    }
}
