package app;

import android.content.DialogInterface;

/** A dialog button that only closes the dialog (ok, cancel); the dialog closes itself. */
public final class ErrorDismissListener implements DialogInterface.OnClickListener {

    public ErrorDismissListener(int which) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
