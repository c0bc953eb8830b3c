package tw.com.gardatro.android.login;

/** On the UI thread: the library spinner shows the libraries that came in. */
final class LibraryListRefresher implements Runnable {
    private final LoginView view;

    LibraryListRefresher(LoginView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.libraryAdapter.notifyDataSetChanged();
    }
}
