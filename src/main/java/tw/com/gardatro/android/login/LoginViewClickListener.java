package tw.com.gardatro.android.login;

import android.view.View;

/** The login form's buttons: 0 shows the FunPark form again, 1 signs in from the school form. */
final class LoginViewClickListener implements View.OnClickListener {
    private final LoginView view;
    private final int action;

    LoginViewClickListener(LoginView view, int action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            view.removeView(view.container);
            view.showFunParkLayout();
        } else {
            view.saveSchoolLoginInfo();
        }
    }
}
