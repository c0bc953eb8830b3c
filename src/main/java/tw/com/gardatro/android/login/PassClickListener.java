package tw.com.gardatro.android.login;

import android.view.View;

import j7.AppSession;
import token.LoginToken;
import tw.com.gardatro.utilities.cocos2d.SFAndroidViewSprite;

/**
 * 0: the binding form's pass button: signs in with the account it was opened for, unbound;
 * 1: the login form's CHT button: shows the CHT web login; 2: a web view's back button: closes it.
 */
public final class PassClickListener implements View.OnClickListener {
    private final Object owner;
    private final int action;

    public PassClickListener(Object owner, int action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                BindingFunParkView form = (BindingFunParkView) owner;
                AppSession.getInstance().getLogin().cleanSubview(form);
                AppSession.getInstance().getLogin().loginWith(new LoginToken(form.logonId, form.loginPw));
                break;
            }
            case 1:
                ((LoginView) owner).showChtLogin();
                break;
            default:
                ((SFAndroidViewSprite) owner).closeWebView();
                break;
        }
    }
}
