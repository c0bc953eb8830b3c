package token;

/** What one signs in with: an account and its password (a library's token comes as the account). */
public class LoginToken {

    private final String account;
    private final String password;

    public LoginToken(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
