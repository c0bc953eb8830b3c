package callback;

/** A callback of the CHT web login (ChtLoginView.loginCallback); nothing in the app sets or calls one. */
public interface ChtLoginCallback {
}
