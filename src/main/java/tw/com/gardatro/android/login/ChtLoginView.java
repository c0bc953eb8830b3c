/*
 * Shows a close button over a full-size web view that loads a remote login page. Each constructor
 * stores the context and calls setupViews, which builds both children. The page is fetched only
 * when loadLoginPage is called. The web view runs JavaScript and DOM storage, bypasses the cache,
 * saves no passwords or form data, and sends its page events to a ChtWebViewClient that receives
 * this view.
 */
package tw.com.gardatro.android.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kai.android.simplelayout.SimpleLayout;

import account.BackupUrlProvider;
import app.CloseClickListener;
import common.LoginListener;

import tw.com.gardatro.utilities.Util;

import callback.ChtLoginCallback;

public class ChtLoginView extends SimpleLayout {

    WebView webView;
    public LoginListener loginListener;
    public ChtLoginCallback loginCallback;
    private Context context;

    public ChtLoginView(@NonNull Context context) {
        super(context);
        this.context = context;
        // All three constructors end in setupViews, so webView is always built before
        // loadLoginPage can be called on the instance.
        setupViews();
    }

    // Constructor that accepts attributes
    public ChtLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    // Constructor that accepts attributes and style information
    public ChtLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        Context ctx = this.context;

        //close button
        ImageButton closeImageView = new ImageButton(ctx);
        closeImageView.setBackgroundColor(Color.TRANSPARENT);
        Drawable drawable = Util.loadDrawableFromAssets(ctx, "multilogin/close.png");
        closeImageView.setBackgroundDrawable(drawable);
        LayoutParams closeLayoutParams = new LayoutParams(69, 69);
        closeLayoutParams.x = 940;
        closeLayoutParams.y = 10;
        addView(closeImageView, closeLayoutParams);
        closeImageView.setOnClickListener(new CloseClickListener(this, 1));


        //webview
        LayoutParams simpleLayout3 = new LayoutParams(-1, -1);
        simpleLayout3.x = 10;
        simpleLayout3.y = 0;
        this.webView = new WebView(ctx);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Clearing the cache, form data and history here, together with LOAD_NO_CACHE below, means
        // each load starts without cached responses or remembered form entries.
        this.webView.clearCache(true);
        this.webView.clearFormData();
        this.webView.clearHistory();
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // Wide viewport together with overview mode lets a page laid out for a wider screen be
        // scaled down to fit the view's width.
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);//support zoom
        this.webView.getSettings().setDisplayZoomControls(false);//hide zoom buttons
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.webView.setWebViewClient(new ChtWebViewClient(this));
        addView(this.webView, simpleLayout3);
        // The web view was added after the button and covers the whole layout, so the button is
        // raised to stay visible and clickable above it.
        closeImageView.bringToFront();
    }


    public final void loadLoginPage() {
        // The page name is appended directly, so the base URL from BackupUrlProvider must already
        // end with a path separator.
        String url = new BackupUrlProvider().getUrl() + "cht_login_to_cht_service.jsp";
        webView.loadUrl(url);
    }
}
