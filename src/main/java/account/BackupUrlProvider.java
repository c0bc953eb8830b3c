package account;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.ServiceInfo;
import tw.com.gardatro.App;

/**
 * The signed-in account as the web API's sign-in answers it, and the URLs built from it. Also the
 * one setting that says where the web API is: {@link #getUrl()}.
 */
public class BackupUrlProvider {

    /** SharedPreferences file and key of the web API's base URL (ends with '/'). */
    public static final String PREFS = "web_api";
    public static final String KEY_BASE_URL = "base_url";
    public static final String DEFAULT_BASE_URL = "https://api.service.example/hafamily-ws/";

    /** The page that sells the books a guest account lacks, from the last sign-in. */
    public static String buyUrl = "";

    public String account = "";
    public String displayName = "";
    /** Base URL of the member web pages (profile, reading log, coupons). */
    public String baseUrl = "";
    public String memberCode = "";
    public String funparkId = "";
    public int accountType;
    public int userType;
    public int loginType;
    public int maxAccounts;
    public int monthRecommend;
    public int billboard;
    public int readLocked;
    public int appMode;
    public List<SubAccount> subAccounts = new ArrayList<>();
    public List<ServiceInfo> services = new ArrayList<>();
    private String sessionKey = "";

    /** Reads the sign-in answer; its "account" and "sessionKey" are required. */
    public static BackupUrlProvider parse(JSONObject o) throws JSONException {
        BackupUrlProvider p = new BackupUrlProvider();
        p.account = o.getString("account");
        p.sessionKey = o.getString("sessionKey");
        p.displayName = o.optString("displayName");
        p.baseUrl = o.optString("baseUrl");
        p.memberCode = o.optString("memberCode");
        p.funparkId = o.optString("funparkId");
        p.accountType = o.optInt("accountType");
        p.userType = o.optInt("userType");
        p.loginType = o.optInt("loginType");
        p.maxAccounts = o.optInt("maxAccounts");
        p.monthRecommend = o.optInt("monthRecommend");
        p.billboard = o.optInt("billboard");
        p.readLocked = o.optInt("readLocked");
        p.appMode = o.optInt("appMode");
        JSONArray a = o.optJSONArray("subAccounts");
        for (int i = 0; a != null && i < a.length(); i++) {
            p.subAccounts.add(SubAccount.parse(a.getJSONObject(i)));
        }
        a = o.optJSONArray("services");
        for (int i = 0; a != null && i < a.length(); i++) {
            p.services.add(ServiceInfo.parse(a.getJSONObject(i)));
        }
        buyUrl = o.optString("buyUrl");
        return p;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /** The web API's base URL: the setting in {@link #PREFS}, or the app's own default. */
    public String getUrl() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    /** URL-encodes a value for the member pages' query strings; null gives "". */
    public static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request time the member pages take, as yyyyMMddHHmmss. */
    public static String timestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
