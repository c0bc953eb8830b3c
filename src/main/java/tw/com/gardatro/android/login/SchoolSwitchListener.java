package tw.com.gardatro.android.login;

import android.view.View;

/** Switches the login form to the school form (from the library form, 0, or the school form, 1). */
final class SchoolSwitchListener implements View.OnClickListener {
    private final LoginView view;

    SchoolSwitchListener(LoginView view, int from) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        LoginView.resetLoginView(view);
    }
}
