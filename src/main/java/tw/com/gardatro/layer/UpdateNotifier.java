package tw.com.gardatro.layer;

import event.EventType;
import j7.AppSession;

/** The update check is over with nothing to install: the splash moves on and the sign-in starts. */
public final class UpdateNotifier {
    private final RunningObjectUIListener listener;

    UpdateNotifier(RunningObjectUIListener listener) {
        this.listener = listener;
    }

    public void checked() {
        listener.handleEvent(EventType.SPLASH_PROGRESS, 5f);
        AppSession.getInstance().login(null);
    }
}
