package tw.com.gardatro.layer;

import android.content.DialogInterface;

/** The "no network" dialog's second button: the dialog closes and what was asked is not done. */
final class CancelDownloadClickListener implements DialogInterface.OnClickListener {

    CancelDownloadClickListener(int kind) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
