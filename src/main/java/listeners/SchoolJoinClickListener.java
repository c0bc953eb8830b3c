package listeners;

/** The school form's join button: the register page. */
public final class SchoolJoinClickListener extends MemberPage {
    public SchoolJoinClickListener() {
        super(REGISTER);
    }
}
