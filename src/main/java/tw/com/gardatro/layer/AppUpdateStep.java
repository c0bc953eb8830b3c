package tw.com.gardatro.layer;

import j7.AppSession;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import tw.com.gardatro.Login;
import tw.com.gardatro.flow.step.Step;

import task.Task;

import updatecheck.UpdateInfoListener;

/**
 * Only execute does work. The other hooks are deliberately empty.
 */
final class AppUpdateStep implements Step<Object, Object> {
    final RunningObjectUIListener listener;

    AppUpdateStep(RunningObjectUIListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void beforeExecute() {
    }

    @Override
    public void afterExecute(Object result) {
    }

    @Override
    public void updateFlow(Task<?> task) {
    }

    @Override
    public Object execute(Object... params) {
        final Login activity = AppSession.getInstance().getLogin();
        final UpdateNotifier n = new UpdateNotifier(listener);

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);

        // Query the update state and let the listener notify the UI
        appUpdateManager.a().addOnCompleteListener(activity, new UpdateInfoListener(activity, appUpdateManager, n)
        );

        // Always null; the outcome goes to UpdateNotifier, not to the flow.
        return null;
    }
}
