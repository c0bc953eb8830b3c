package tw.com.gardatro.layer;

import android.content.DialogInterface;

import j7.AppSession;

/** The logout dialog's "yes": the account is signed out and a new lobby shows, unsigned. */
final class LogoutConfirmListener implements DialogInterface.OnClickListener {

    LogoutConfirmListener(int kind) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSession.getInstance().logout();
        AppSession.getInstance().enterLobby();
    }
}
