package app;

import android.view.View;

import tw.com.gardatro.android.login.LoginView;

/** The login button of the FunPark and library forms: signs in with what was typed. */
public final class LoginButtonListener implements View.OnClickListener {
    private final LoginView view;

    public LoginButtonListener(LoginView view, int kind) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        LoginView.submitLogin(view);
    }
}
