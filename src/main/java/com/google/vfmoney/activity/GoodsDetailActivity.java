package com.google.vfmoney.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;

/**
 * 模块：返钱商品详情Activity 
 *
 */
public class GoodsDetailActivity extends VFMoneyActivity{
	/**
	 * Static, so every instance shares it. Each onCreate overwrites it, and the reload button uses
	 * whatever value was set last.
	 */
	private static String WEB_URL = ""; // 待加载的url
	
	private LinearLayout net_error_layout;
	private FrameLayout net_ok_layout;
	private Button btn_loadagain;
	private LinearLayout rootLayout, tips_layout;
	private WebView webView;
	private ProgressBar progressWeb;
	private ProgressDialog dialog;
	private FrameLayout layoutTitle;
	TextView tvTitle ;
	private JavaScriptMethod method = null;
	private TextView tvDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		rootLayout = (LinearLayout) findViewById(R.id.main);
		webView = (WebView) findViewById(R.id.progress_webview);
		progressWeb = (ProgressBar) findViewById(R.id.progress_web);
		progressWeb.setMax(100);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvDesc = (TextView)findViewById(R.id.tv_desc);
		
		tvDesc.setText("按现价购买后返钱"+getIntent().getStringExtra("GOODS_REBATEMONEY")+"元");
		net_ok_layout = (FrameLayout) findViewById(R.id.net_ok_layout);
		net_error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
		
		btn_loadagain = (Button) findViewById(R.id.btn_loadagain);
		btn_loadagain.setOnClickListener(this);
		
		WebSettings webSettings = webView.getSettings();
		webView.setWebViewClient(new MyWebClient()); 
		webView.setWebChromeClient(new MyWebChromeClient()); 
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
	    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Page scripts reach the bridge as jsMethod.exitApp() and jsMethod.goBack(); only methods
		// annotated with @JavascriptInterface are exposed.
		webView.addJavascriptInterface(new JavaScriptMethod(), "jsMethod");
		
		WEB_URL = getIntent().getStringExtra("WEB_URL");
		
		webView.loadUrl(WEB_URL);
		method = new JavaScriptMethod();
		tips_layout = (LinearLayout) findViewById(R.id.tips_layout);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		findViewById(R.id.tv_gone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tips_layout.setVisibility(View.GONE);
						// Hiding the tips bar sets the WebView's bottom margin to 0 so the page
						// fills the freed space. The cast requires the WebView's parent to be a
						// FrameLayout.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView
								.getLayoutParams();
						params.bottomMargin = 0;
						webView.setLayoutParams(params);

					}
				});
		
		findViewById(R.id.btn_must_know).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The price and rebate extras are forwarded to the must-know screen unchanged.
				Intent intent = new Intent(GoodsDetailActivity.this,FanQianMustKnowActivity.class);
				intent.putExtra("GOODS_PRICE",getIntent().getStringExtra("GOODS_PRICE"));
				intent.putExtra("GOODS_REBATEMONEY",getIntent().getStringExtra("GOODS_REBATEMONEY"));
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The views are removed before destroy() releases the WebView; the WebView must not be
		// used after this.
		rootLayout.removeAllViews();
		webView.removeAllViews();
		webView.destroy();
	}

	final class MyWebClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && "tel".equals(url.substring(0, 3))) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url != null && url.startsWith("intent://tmallclient")) {
				// 天猫客户端链接不加载
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			net_error_layout.setVisibility(View.VISIBLE);
			net_ok_layout.setVisibility(View.GONE);
			// Loading an empty document replaces the WebView's own error page, so a retry starts
			// from a blank view.
			webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loadagain:
			// Retry reloads the starting WEB_URL, not the page that failed, and restores the
			// content frame.
			webView.loadUrl(WEB_URL);
			net_ok_layout.setVisibility(View.VISIBLE);
			net_error_layout.setVisibility(View.GONE);
			break;
		}
	}

	private class JavaScriptMethod {

		@JavascriptInterface
		public void exitApp() {
			finish();
		}

		@JavascriptInterface
		public void goBack() {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressWeb.setProgress(newProgress);
			// Once hidden at 100 the bar is not shown again; later pages still update its progress
			// while it is hidden.
			if (newProgress == 100) {
				progressWeb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			// The back key is always consumed; other keys fall through to the default handling.
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

}// end class
