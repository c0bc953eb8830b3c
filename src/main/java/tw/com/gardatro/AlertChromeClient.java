/*
 * Shows each JavaScript alert from a WebView as a cancelable native dialog and confirms the alert
 * at once, so the page's script does not wait for the user.
 */
package tw.com.gardatro;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AlertChromeClient extends WebChromeClient {
  @Override
  public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    new AlertDialog.Builder(view.getContext())
      .setMessage(message).setCancelable(true)
        .show();
    result.confirm();
    return true;
  }

  public AlertChromeClient() {}
}
