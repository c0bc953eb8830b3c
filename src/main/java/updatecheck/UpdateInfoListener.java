package updatecheck;

import android.app.Activity;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import b8.Logger;
import tw.com.gardatro.layer.UpdateNotifier;

/**
 * The answer of the store's update check: a newer version that must be installed starts the
 * store's update screen; otherwise (none, or no store to ask) the notifier lets loading go on.
 */
public final class UpdateInfoListener implements OnCompleteListener<AppUpdateInfo> {
    /** Request code of the store's update screen. */
    public static final int REQUEST_UPDATE = 9001;

    private final Activity activity;
    private final AppUpdateManager manager;
    private final UpdateNotifier notifier;

    public UpdateInfoListener(Activity activity, AppUpdateManager manager, UpdateNotifier notifier) {
        this.activity = activity;
        this.manager = manager;
        this.notifier = notifier;
    }

    @Override
    public void onComplete(@NonNull Task<AppUpdateInfo> task) {
        if (!task.isSuccessful()) {
            Logger.info("update check failed: " + task.getException());
            notifier.checked();
            return;
        }
        AppUpdateInfo info = task.getResult();
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_UPDATE);
                return;
            } catch (IntentSender.SendIntentException e) {
                Logger.info("update screen failed: " + e);
            }
        }
        notifier.checked();
    }
}
