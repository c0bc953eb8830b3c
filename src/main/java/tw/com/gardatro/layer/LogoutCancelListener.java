package tw.com.gardatro.layer;

import android.content.DialogInterface;

/** The logout dialog's "no": the dialog closes, nothing else. */
final class LogoutCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
