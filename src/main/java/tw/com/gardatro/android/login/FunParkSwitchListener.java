package tw.com.gardatro.android.login;

import android.view.View;

/** Switches the login form to the FunPark form (from the library form, 0, or the school form, 1). */
final class FunParkSwitchListener implements View.OnClickListener {
    private final LoginView view;

    FunParkSwitchListener(LoginView view, int from) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.removeView(view.container);
        view.showFunParkLayout();
    }
}
