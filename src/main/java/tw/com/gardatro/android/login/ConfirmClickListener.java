package tw.com.gardatro.android.login;

import android.view.View;

import j7.AppSession;
import token.LoginToken;

/**
 * 0: the binding form's confirm button: signs in with the FunPark account typed there;
 * 1: the login form's library button: shows the library form.
 */
final class ConfirmClickListener implements View.OnClickListener {
    private final Object owner;
    private final int action;

    ConfirmClickListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) {
            BindingFunParkView form = (BindingFunParkView) owner;
            String account = form.accountInput.getText().toString().trim();
            if (account.isEmpty()) {
                return;
            }
            AppSession.getInstance().getLogin().cleanSubview(form);
            AppSession.getInstance().getLogin().loginWith(
                    new LoginToken(account, form.passwordInput.getText().toString().trim()));
        } else {
            LoginView view = (LoginView) owner;
            view.removeView(view.container);
            view.showLibraryLayout();
        }
    }
}
