package tw.com.gardatro.utilities.cocos2d;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

import b8.Logger;
import j7.AppSession;
import tw.com.gardatro.android.login.PassClickListener;
import tw.com.gardatro.utilities.Util;

public final class SFAndroidViewSprite extends ClickableSprite {
	RelativeLayout rootLayout;

	RelativeLayout contentLayout;
	LinearLayout touchArea;
	ImageButton backButton = null;
	FrameLayout.LayoutParams layoutParams;
	HideListener hideListener;
	SFAndroidViewSprite self;
	private Handler handler;
	boolean autoHideEnabled = true;

	public static final int DEFAULT_MODE = 0;

	public String loginType;


	public SFAndroidViewSprite(ccColor4B c, CGSize size, FrameLayout.LayoutParams layoutParams) {
		super(c, size);

		CCDirector.theApp.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		this.layoutParams = layoutParams;
		this.self = this;
		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> initView(this));
	}

	public SFAndroidViewSprite(ccColor4B c, CGSize size) {
		super(c, size);

		WindowManager windowManager = CCDirector.theApp.getWindowManager();
		CGSize designedSize =
				CGSize.make(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
		setPosition(designedSize.width / 2, designedSize.height / 2);

		self = this;
		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> initView(this));
	}

	public static void initView(SFAndroidViewSprite self) {


		self.handler = new Handler();


		self.rootLayout = (RelativeLayout) LayoutInflater.from(CCDirector.theApp).inflate(R.layout.sf_scroll_vewsprite, null);
		self.contentLayout = (RelativeLayout) self.rootLayout.findViewById(R.id.contentLayout);
		self.touchArea = (LinearLayout) self.rootLayout.findViewById(R.id.touch_area);
		self.backButton = (ImageButton) self.rootLayout.findViewById(R.id.ib_titlebar);

		self.touchArea.setOnTouchListener(new TouchListener(self));

		Bitmap back = Util.loadBitmapFromAssets(CCDirector.sharedDirector().getActivity(), "total/back.png", true);
		if(back != null) {
			self.backButton.setImageBitmap(back);
		}

		self.backButton.setVisibility(View.INVISIBLE);
		self.backButton.setOnClickListener(new PassClickListener(self, 2));
	}

	public static void attachToRoot(SFAndroidViewSprite self) {
		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> updateLayout(self));

		if (self.rootLayout.getParent() == null) {
			AppSession.getInstance().getLogin().addSubview(self.rootLayout);
		}
	}

	public static void updateLayout(SFAndroidViewSprite self) {
		if (self.layoutParams == null) {
			CGSize windowSize = CCDirector.sharedDirector().displaySize();

			HashMap<String, CGSize> extraFieldSize = new HashMap<String, CGSize>();

			CGPoint rbPointFromMeta =
					AppSession.getInstance().convertToScreenPoint(self.self, windowSize, CGPoint.ccp(0, self.contentSize_.height),
							extraFieldSize);
			CGPoint rtPointFromMeta =
					AppSession.getInstance().convertToScreenPoint(self.self, windowSize, CGPoint.ccp(self.contentSize_.width, 0),
							extraFieldSize);

			int width = (int) (rtPointFromMeta.x - rbPointFromMeta.x);
			int height = (int) (rbPointFromMeta.y - rtPointFromMeta.y);
			width = Math.abs(width);
			height = Math.abs(height);

			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(width, height);
			parms.setMargins((int)rbPointFromMeta.x, (int)rbPointFromMeta.y, 0, 0);
			self.rootLayout.setLayoutParams(parms);
		} else {
			self.rootLayout.setLayoutParams(self.layoutParams);
		}
	}

	public static void showBackButton(SFAndroidViewSprite self) {
		if(self.autoHideEnabled) {
			self.backButton.setVisibility(View.VISIBLE);
			self.handler.removeCallbacks(self.hideRunnable);
			self.handler.postDelayed(self.hideRunnable, 5000L);
		}
	}

	public static void hideBackButton(SFAndroidViewSprite self) {
		if(self.backButton != null) {
			self.backButton.setVisibility(View.INVISIBLE);
		}
	}

	public static void setContentVisible(SFAndroidViewSprite self, boolean visible) {
		if (visible) {
			self.contentLayout.setVisibility(View.VISIBLE);
		} else {
			self.contentLayout.setVisibility(View.INVISIBLE);
		}
	}

	public static void destroy(SFAndroidViewSprite self) {
		if (self.hideListener != null) {
			self.hideListener.onHide();
		}

		self.self.setVisible(false);
		self.rootLayout.setVisibility(View.INVISIBLE);
		AppSession.getInstance().getLogin().cleanSubview(self.rootLayout);
		self.self.removeFromParentAndCleanup(true);
	}

	public static void addContentView(SFAndroidViewSprite self, View controlledView, ViewGroup.LayoutParams params) {
		self.contentLayout.addView(controlledView, params);
	}

	public final void setHideListener(HideListener hideListener) {
		this.hideListener = hideListener;
	}

	public final void setAutoHideEnabled(boolean autoHideEnabled) {
		this.autoHideEnabled = autoHideEnabled;
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> attachToRoot(this));
	}

	@Override
	public final void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();

		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> updateLayout(this));
	}

	@Override
	public final void onExit() {
		AppSession.getInstance().getLogin().cleanSubview(this.rootLayout);
		super.onExit();
	}

	@Override
	public final void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> setContentVisible(this, isVisible));
	}

	public static interface HideListener {
		public void onHide();
	}

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideBackButton(self);
		}
	};

	public class MyWebView extends WebView {
		private long lastTouchTime = -1;
		private int minMoveInterval = 80;

		public MyWebView(Activity activity) {
			super(activity);
		}

		// Move events arriving within minMoveInterval ms of the last handled one are swallowed.
		@Override
		public final boolean onTouchEvent(MotionEvent event) {
			long currentTime = event.getEventTime();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					return super.onTouchEvent(event);
				case MotionEvent.ACTION_MOVE:
					if ((currentTime - lastTouchTime) > minMoveInterval) {
						lastTouchTime = currentTime;
					} else {
						return true;
					}
					return super.onTouchEvent(event);
			}
			return true;
		}


	}

	public final void addWebView(String url_) {
		Logger.debug("url="+url_);
		final String fUrl_ = url_;
		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> openUrl(this, fUrl_));
	}



	public final void attachWebView(final View webView) {
		RelativeLayout.LayoutParams browseParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
		browseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		browseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		browseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		browseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> addContentView(this, webView, browseParams));
	}

	public final void closeWebView() {
		CCDirector.sharedDirector().getActivity().runOnUiThread(() -> destroy(this));
	}

	public static void openUrl(SFAndroidViewSprite self, String url) {
		MyWebView mWebView = self.new MyWebView(CCDirector.sharedDirector().getActivity());

		mWebView.getSettings();

		mWebView.loadUrl(url);
		WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		settings.setDomStorageEnabled(true);

		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		settings.setDatabaseEnabled(true);

		settings.setDefaultTextEncodingName("UTF-8");

		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		mWebView.setOnTouchListener(new BlockingTouchListener());
		mWebView.setWebChromeClient(new ChromeClient());
		mWebView.setWebViewClient(new LoginRedirectClient(self));
		self.attachWebView(mWebView);
		mWebView.requestFocus();
	}

}
