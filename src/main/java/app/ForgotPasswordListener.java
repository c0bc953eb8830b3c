package app;

import listeners.MemberPage;

/** The FunPark form's forgotten-password button: the member site's password page. */
public final class ForgotPasswordListener extends MemberPage {

    public ForgotPasswordListener(int kind) {
        super(FORGOT);
    }
}
