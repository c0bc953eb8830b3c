package listeners;

/** The FunPark form's join button: the register page. */
public final class JoinClickListener extends MemberPage {
    public JoinClickListener() {
        super(REGISTER);
    }
}
