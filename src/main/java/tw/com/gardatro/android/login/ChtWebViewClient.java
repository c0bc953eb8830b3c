package tw.com.gardatro.android.login;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import j7.AppSession;
import tw.com.gardatro.Login;

/**
 * The CHT web login's pages: when the page returns to the app with a sign-in token
 * ("...api_login?token=..."), the CHT login closes and the binding form opens for that token.
 */
final class ChtWebViewClient extends WebViewClient {
    final ChtLoginView view;

    ChtWebViewClient(ChtLoginView view) {
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        int at = url.indexOf("api_login?token=");
        if (at < 0) {
            return false;
        }
        AppSession session = AppSession.getInstance();
        session.putString("_user_logon_id_", url.substring(at + "api_login?token=".length()));
        session.putString("_user_login_pw_", "");
        session.putString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE", "emome");
        Login login = session.getLogin();
        login.cleanSubview(view);
        BindingFunParkView form = new BindingFunParkView(view.getContext());
        form.setCloseOnClickListener(v -> login.cleanSubview(form));
        login.addSubview(form);
        return true;
    }
}
