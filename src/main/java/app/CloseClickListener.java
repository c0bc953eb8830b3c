package app;

import android.view.View;

import j7.AppSession;
import tw.com.gardatro.android.login.ChtLoginView;
import tw.com.gardatro.android.login.LoginView;

/** 1: closes the CHT web login; 2: the login form's school button: shows the school form. */
public final class CloseClickListener implements View.OnClickListener {
    private final Object owner;
    private final int action;

    public CloseClickListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 1) {
            AppSession.getInstance().getLogin().cleanSubview((ChtLoginView) owner);
        } else {
            LoginView.resetLoginView((LoginView) owner);
        }
    }
}
