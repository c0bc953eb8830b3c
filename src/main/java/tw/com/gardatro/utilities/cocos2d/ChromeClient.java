/*
 * A WebChromeClient subclass with no overrides, used by the sprite's web view.
 */
package tw.com.gardatro.utilities.cocos2d;

import android.webkit.WebChromeClient;

final class ChromeClient extends WebChromeClient {
}
