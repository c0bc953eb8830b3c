package listeners;

/** The school form's forgotten-password button: the member site's password page. */
public final class SchoolForgotClickListener extends MemberPage {
    public SchoolForgotClickListener() {
        super(FORGOT);
    }
}
