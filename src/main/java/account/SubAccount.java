package account;

import org.json.JSONObject;

/** A child ("baby") account under the signed-in account, as the sign-in answer lists it. */
public class SubAccount {

    private final String id;
    private final String account;

    public SubAccount(String id, String account) {
        this.id = id;
        this.account = account;
    }

    static SubAccount parse(JSONObject o) {
        return new SubAccount(o.optString("id"), o.optString("account"));
    }

    public String getId() {
        return id;
    }

    /** The name shown in the sub-account menu. */
    public String getAccount() {
        return account;
    }
}
