/*
 * Shows a web page in a WebView under a title bar with a back button, a loading animation and a
 * network-error panel with a retry button. onCreate reads the title from the "text" extra and the
 * URL from the "http" extra, then initViews sets everything up. A network check decides whether
 * the error panel or the spinner shows first. The WebViewClient hides the spinner when the page
 * finishes, or shows the error panel when loading fails. Retry runs the same check again and
 * reloads pageUrl. onCreate, onStart and onResume each report their timing to AppStartTrace before
 * calling super.
 */
package com.cydelor.justshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.appprefs.FileTextReader;

public class SettingWebActivity extends BaseActivity{
	
	private static final String TAG = SettingWebActivity.class.getSimpleName();
	private String titleText;
	private WebView webView;
	private ImageView backButton;
	private TextView titleView;
	
	private LinearLayout networkErrorView;
	private TextView retryButton;
	private String errorHtml = "";
	private String pageUrl;
	private ImageView loadingImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Recorded before super.onCreate so the timestamp covers the base class's setup too.
		AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.justshot.SettingWebActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_web);
		Intent intent = getIntent();
		// May be null; initViews then leaves the layout's default title in place.
		titleText = intent.getStringExtra("text");
		Log.e(TAG, titleText+"==mText");
		pageUrl = intent.getStringExtra("http");
		initViews();
	}

	private void initViews() {
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		// The layout's image must hold an AnimationDrawable or this cast fails. The reference is
		// final so the retry listener can restart it.
		final AnimationDrawable animation = (AnimationDrawable) loadingImage.getDrawable();
		networkErrorView = (LinearLayout) findViewById(R.id.about_network);
		retryButton = (TextView) findViewById(R.id.about_network_error_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Shows a pressed overlay for 100 ms as click feedback, then hides it again from
	            // the posted Runnable.
	            findViewById(R.id.about_network_error_retry_press).setVisibility(View.VISIBLE);
	            rootView.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	findViewById(R.id.about_network_error_retry_press).setVisibility(View.INVISIBLE);
	                }
	            }, 100L);
	            if (!FileTextReader.isNetworkAvailable(getApplicationContext())) {
					networkErrorView.setVisibility(View.VISIBLE);
					loadingImage.setVisibility(View.GONE);
				} else {
					networkErrorView.setVisibility(View.GONE);
					loadingImage.setVisibility(View.VISIBLE);
					animation.start();
					// webView is assigned later in initViews, but a click can only arrive after
					// initViews returns, so it is set by then.
					webView.loadUrl(pageUrl);
				}
	        }
	    });
		// Initial state uses the same check as retry, but the page load further down starts
		// whether or not the network is available.
		if (!FileTextReader.isNetworkAvailable(getApplicationContext())) {
			networkErrorView.setVisibility(View.VISIBLE);
			loadingImage.setVisibility(View.GONE);
		} else {
			networkErrorView.setVisibility(View.GONE);
			loadingImage.setVisibility(View.VISIBLE);
			animation.start();
		}

		backButton = (ImageView) findViewById(R.id.setting_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Ripple drawables need API 21, so older devices keep the default background.
		if (Build.VERSION.SDK_INT >= 21) {
			backButton.setBackgroundResource(R.drawable.ripple_round_bg);
		}
		titleView = (TextView) findViewById(R.id.web_txt);
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}

		webView = (WebView) findViewById(R.id.setting_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.requestFocus();
		// With no cache, every load and reload is fetched from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadsImagesAutomatically(true);// 加载图片
		webView.getSettings().setBlockNetworkImage(false);// 显示图片
		webView.getSettings().setBlockNetworkLoads(false);// 允许从网络资源加载占
		webView.getSettings().setLoadWithOverviewMode(true);// 占满手机屏幕
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(pageUrl);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.e(TAG, "start");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				Log.e(TAG, "onPageFinished");
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				// Replaces the failed page with errorHtml and reveals the retry panel, so the user
				// can reload pageUrl.
				view.loadData(errorHtml, "text/html", "UTF-8");
				networkErrorView.setVisibility(View.VISIBLE);
				Log.e(TAG, "error");
			}
		});
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.justshot.SettingWebActivity");
		super.onResume();
	}
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.justshot.SettingWebActivity");
		super.onStart();
	}
}
