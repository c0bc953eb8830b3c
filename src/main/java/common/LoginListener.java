package common;

/** A listener of the CHT web login (ChtLoginView.loginListener); nothing in the app sets or calls one. */
public interface LoginListener {
}
