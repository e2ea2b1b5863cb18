/*
 * Generic in-app browser screen that shows the URL and title passed in the starting Intent in a
 * WebView with a progress bar, and swaps to an error panel with a retry button when loading fails.
 * Link clicks are intercepted to dial numbers, copy text to the clipboard, or open search, login
 * or product detail screens; any other URL loads in place. A JavaScript bridge lets the page close
 * the screen or step back, and lets Java call the page's upload and invite-link functions. When
 * the title starts with the invite-friends text, the stored offline URL is handed to the page once
 * loading reaches 100.
 */
package com.google.vfmoney.activity;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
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
import android.widget.Toast;

import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class HtmlActivity extends VFMoneyActivity {
	private WebView webView;
	private ProgressDialog dialog;
	private LinearLayout rootLayout, net_error_layout;
	private FrameLayout layoutTitle, net_ok_layout;
	private ProgressBar progressWeb;
	/**
	 * Static, so all instances share it. onCreate overwrites it with the Intent's URL, and the
	 * retry button reloads whatever value it holds at that moment.
	 */
	private static String WEB_URL = "http://info.company.example/Wap/AppHtml/about.html";
	private Button btn_loadagain;
	TextView tvTitle;
	/**
	 * Assigned after the page load starts. onProgressChanged uses it to call returnMyUrl, and the
	 * object registered with the WebView is a separate instance.
	 */
	private JavaScriptMethod method = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		rootLayout = (LinearLayout) findViewById(R.id.main);
		webView = (WebView) findViewById(R.id.progress_webview);
		progressWeb = (ProgressBar) findViewById(R.id.progress_web);
		// Matches the 0–100 range that WebChromeClient reports in onProgressChanged.
		progressWeb.setMax(100);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("WEB_TITLE"));
		net_ok_layout = (FrameLayout) findViewById(R.id.net_ok_layout);
		net_error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
		btn_loadagain = (Button) findViewById(R.id.btn_loadagain);
		// The activity itself is the listener, and onClick handles only this retry button.
		btn_loadagain.setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webView.setWebViewClient(new MyWebClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		// 启用应用缓存
		webSettings.setAppCacheEnabled(true);
		// 设置WebView是否读取文件
		webSettings.setAllowFileAccess(true);
		// 设置WebView是否允许使用 DOM 本地存储
		webSettings.setDomStorageEnabled(true);
		// 设置WebView是否允许使用 数据库
		webSettings.setDatabaseEnabled(true);
		// LOAD_DEFAULT lets cached resources be used as their HTTP cache headers allow.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new JavaScriptMethod(), "jsMethod");
		WEB_URL = getIntent().getStringExtra("WEB_URL");
		webView.loadUrl(WEB_URL);
		method = new JavaScriptMethod();
		// The WEB_TITLE extra must be present, because equals is called on it directly. On the
		// search page a centered toast is also shown.
		if (getIntent().getStringExtra("WEB_TITLE").equals("搜索")) {
			Toast toast = Toast.makeText(HtmlActivity.this, "本页所有商品均有返利", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The views are detached before destroy is called on the WebView.
		rootLayout.removeAllViews();
		webView.removeAllViews();
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loadagain:
			// Reloads the stored URL and shows the content panel again, undoing what
			// onReceivedError did.
			webView.loadUrl(WEB_URL);
			net_ok_layout.setVisibility(View.VISIBLE);
			net_error_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first walks the WebView's own history, and the screen closes only when there is
			// no page to return to.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressWeb.setProgress(newProgress);
			// At 100 the bar is hidden, and this class never makes it visible again.
			if (newProgress == 100) {
				progressWeb.setVisibility(View.GONE);
				if (tvTitle.getText().toString().startsWith("邀请好友")) {
					// 表示当前是邀请好友页面
					method.returnMyUrl();
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	final class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && "tel".equals(url.substring(0, 3))) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url != null && url.equals("weifan://app/copy")) {
				ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// A bare copy link copies the stored OFF_LINE_URL, or an empty string if none is
				// stored.
				copy.setText(sp.getString("OFF_LINE_URL", ""));
				Toast.makeText(HtmlActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT)
						.show();
			} else if (url != null && url.startsWith("weifan://app/copy=")) {
				try {
					String txt = URLDecoder.decode(url.substring(url.indexOf("=") + 1,
							url.length()), "UTF-8");
					ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					copy.setText(txt);
					Toast.makeText(HtmlActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT)
							.show();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Toast.makeText(HtmlActivity.this, "转码出错", Toast.LENGTH_SHORT)
							.show();
				}
			}else if (url != null && url.startsWith("wsq://app/good_tip=")) {
				//搜索
				try {
					String keyValue = URLDecoder.decode(url.substring(19),"utf-8");
					Intent intent = new Intent(HtmlActivity.this,
							SearchActivity.class);
					intent.putExtra("SEARCH_FLAG", true);
					intent.putExtra("SEARCH_KEY", keyValue);
					startActivity(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (url != null && url.startsWith("wsq://app=")) {// 商品详情
				// A null or empty token sends the user to login instead of the product page.
				if ((token!=null)&&!"".equals(token)) {
					Intent intent = new Intent(HtmlActivity.this,
							GoodsDetailActivity.class);
					// Same format as on the home page: URL, price, rebate rate and rebate amount,
					// separated by "||".
					String[] strs = url.substring(10).split("\\|\\|");
					if (strs.length < 4) { // 链接不完整则不跳转
						return true;
					}
					intent.putExtra("WEB_URL", strs[0]);// URL
					intent.putExtra("GOODS_PRICE", strs[1]);// 原价
					intent.putExtra("GOODS_REBATERATE", strs[2]);// 返利比例
					intent.putExtra("GOODS_REBATEMONEY", strs[3]);// 返利金额
					startActivity(intent);
				}else {
					startActivity(new Intent(HtmlActivity.this,
							LoginActivity.class));
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Shows the error panel with its retry button and hides the content panel before
			// blanking the WebView.
			net_error_layout.setVisibility(View.VISIBLE);
			net_ok_layout.setVisibility(View.GONE);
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

	/**
	 * 调用js方法
	 */
	private class JavaScriptMethod {
		@JavascriptInterface
		public void exitApp() {
			finish();
		}

		@JavascriptInterface
		public void goBack() {
			// Lets the page step back in history, and the screen closes when no history is left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}

		@JavascriptInterface
		public void upLoadSuccess(final String url) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// JSONObject.quote makes the URL a valid JavaScript string literal before it
					// is injected into the page.
					webView.loadUrl("javascript: upLoadSuccess("
							+ JSONObject.quote(url) + ")");
				}
			});
		}

		@JavascriptInterface
		public void upLoadCancel() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript: upLoadCancel()");
				}
			});
		}

		@JavascriptInterface
		public void returnMyUrl() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Passes the stored offline URL, quoted as a JavaScript string and empty when
					// none is stored, to the page's returnMyUrl function.
					webView.loadUrl("javascript: returnMyUrl("
							+ JSONObject.quote(sp.getString("OFF_LINE_URL", ""))
							+ ")");
				}
			});
		}

	}
}
