package tw.com.gardatro.android.login;

import android.view.View;
import android.view.ViewGroup;

import tw.com.gardatro.utilities.NoDefaultSpinner;

/**
 * On the UI thread: the library spinner shows the libraries that came in. A spinner that showed
 * the list while it was empty would choose the first library now, so it is given the list again
 * and starts with none chosen.
 */
final class LibraryListRefresher implements Runnable {
    private final LoginView view;

    LibraryListRefresher(LoginView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.libraryAdapter.notifyDataSetChanged();
        attachAgain(view);
    }

    private void attachAgain(View v) {
        if (v instanceof NoDefaultSpinner) {
            ((NoDefaultSpinner) v).setAdapter(view.libraryAdapter);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                attachAgain(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
