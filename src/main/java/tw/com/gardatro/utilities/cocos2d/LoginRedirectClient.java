/*
 * Decides how navigations inside the sprite's web view are handled by matching each URL against
 * fixed portal endpoints. A return URL closes the web view, and the return-and-login and redirect
 * URLs also drive the app session. A library token URL stores login details and starts a token
 * login through LoginController. Returning true stops the WebView from loading the URL, and any
 * URL that matches nothing returns false and loads normally.
 */
package tw.com.gardatro.utilities.cocos2d;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import controller.LoginController;
import b8.Logger;
import j7.AppSession;
import token.LoginToken;

final class LoginRedirectClient extends WebViewClient {
	final SFAndroidViewSprite sprite;

	LoginRedirectClient(SFAndroidViewSprite sprite) {
		this.sprite = sprite;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// The query string may carry a login token, so it is kept out of the log.
		int queryStart = url.indexOf('?');
		Logger.debug("url="+(queryStart >= 0 ? url.substring(0, queryStart) : url));

		// Matches are exact, so an added query string, a trailing slash or another scheme falls
		// through to later checks.
		if (url.equals("http://203.0.113.10/portal-vip/app_return")
				|| url.equals("http://vip.portal.example/portal-vip/app_return")
				|| url.equals("http://www.portal.example/portal-vip/app_return")) {
			sprite.closeWebView();
			return true;
		}

		// The http forms log out and show the login screen, while the https forms below call
		// login(null) without logging out first.
		if (url.equals("http://203.0.113.10/portal-vip/app_returnAndLogin")
				|| url.equals("http://vip.portal.example/portal-vip/app_returnAndLogin")
				|| url.equals("http://www.portal.example/portal-vip/app_returnAndLogin")) {
			sprite.closeWebView();
			AppSession.getInstance().logout();




			AppSession.getInstance().getLogin().showLogin();


			return true;


		}

		if (url.equals("https://vip.portal.example/portal-vip/app_returnAndLogin")
				|| url.equals("https://www.portal.example/portal-vip/app_returnAndLogin")) {
			Logger.debug("app_returnAndLogin");
			sprite.closeWebView();

			AppSession.getInstance().login(null);
			return true;
		}

		if (url.equals("http://203.0.113.10/portal-vip/app_redirect.jsp")
				|| url.equals("http://vip.portal.example/portal-vip/app_redirect.jsp")
				|| url.equals("http://www.portal.example/portal-vip/app_redirect.jsp")) {
			Logger.debug("app_redirect.jsp");
			sprite.closeWebView();

			AppSession.getInstance().login(null);


			return true;
		}

		// The token is everything after the last '=', so "...api_login?token=abc" yields "abc".
		// loginType must be non-null here because equals is called on it, and any value other than
		// "eduhk" is stored as "hkpl".
		if (url.startsWith("https://library.portal.example/api_login?token=")) {
			if (sprite.loginType.equals("eduhk")) {
				AppSession.getInstance().putString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE_LIBRARY_QNIQUE", "eduhk");
			} else {
				AppSession.getInstance().putString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE_LIBRARY_QNIQUE", "hkpl");
			}
			AppSession.getInstance().putString("SHAREDPREFERENCES_LOGININFO_SAVE_MULTILOGINTYPE", "library");

			String tempLoginID = url.substring(url.lastIndexOf("=") + 1);
			AppSession.getInstance().putString("_user_logon_id_", tempLoginID);

			LoginToken token = new LoginToken(url.substring(url.lastIndexOf("=") + 1), "");

			sprite.closeWebView();
			// The controller is reset first so the token login starts from a cleared state.
			LoginController.reset();
			LoginController.login(token);
			return true;

		}

		return false;
	}
}
