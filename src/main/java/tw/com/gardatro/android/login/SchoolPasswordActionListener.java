package tw.com.gardatro.android.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's "done" on the password of the school form signs in as a school. */
final class SchoolPasswordActionListener implements TextView.OnEditorActionListener {
    private final LoginView view;

    SchoolPasswordActionListener(LoginView view) {
        this.view = view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        view.saveSchoolLoginInfo();
        return true;
    }
}
