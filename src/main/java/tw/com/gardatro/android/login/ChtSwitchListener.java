package tw.com.gardatro.android.login;

import android.view.View;

/** Switches the login form to the CHT web login (from the library form, 0, or the school form, 1). */
final class ChtSwitchListener implements View.OnClickListener {
    private final LoginView view;

    ChtSwitchListener(LoginView view, int from) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showChtLogin();
    }
}
