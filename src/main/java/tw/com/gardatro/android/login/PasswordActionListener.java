package tw.com.gardatro.android.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's "done" on the password of the FunPark or library form signs in. */
final class PasswordActionListener implements TextView.OnEditorActionListener {
    private final LoginView view;

    PasswordActionListener(LoginView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        LoginView.submitLogin(view);
        return true;
    }
}
