package com.google.vfmoney.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 搜索界面
 * 
 */
public class SearchActivity extends VFMoneyActivity {

	private WebView webView;
	private ImageView imgTaobao;
	private EditText etSearchKey;
	private InputMethodManager imm;
	/**
	 * Overwritten in onCreate before any listener reads it, so the listeners always see the mode
	 * the caller asked for.
	 */
	private boolean SEARCH_FLAG = true;
	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Defaults to true when the Intent has no such extra. ShopActivity passes false and
		// SuperActivity passes true.
		SEARCH_FLAG = getIntent().getBooleanExtra("SEARCH_FLAG", true);
		webView = (WebView) findViewById(R.id.webview);
		imgTaobao = (ImageView) findViewById(R.id.img_taobao);

		if (SEARCH_FLAG) {
			webView.setVisibility(View.VISIBLE);
			imgTaobao.setVisibility(View.GONE);

			// Settings and client are set before loadUrl, so the first page already runs scripts
			// and its navigations already go through MyWebClient.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new MyWebClient());
			webView.loadUrl("http://www.shop-server.example/Wap/AppHtml/search.html?token=" + token);

		} else {

			// 淘宝搜索
			webView.setVisibility(View.GONE);
			imgTaobao.setVisibility(View.VISIBLE);
		}
		etSearchKey = (EditText) findViewById(R.id.et_search_key);
		// 回车事件
		etSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the IME send action or an Enter key event. The event is null when
				// the call comes from a pure IME action, hence the null check before reading its
				// key code.
				if ((actionId == EditorInfo.IME_ACTION_SEND) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String eString = etSearchKey.getText().toString();
					// Empty text shows a toast instead of searching, but the action is still
					// consumed by the return true below.
					if (eString != null && !"".equals(eString)) {

						if (SEARCH_FLAG) {
							getGoodsTotalCount(eString);
						} else {
							// 淘宝搜索
							Intent intent = new Intent(SearchActivity.this, HtmlActivity.class);
							intent.putExtra("WEB_TITLE", "搜索");
							intent.putExtra(
									"WEB_URL",
									"http://www.shop-server.example/Config/tbsearch.html?key=" + encodeQuery(eString));
							startActivity(intent);
						}
						// Flips the soft keyboard's visibility once a search has been submitted.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						Toast.makeText(SearchActivity.this, "您还没输入要搜索的内容", Toast.LENGTH_SHORT)
								.show();
					}
					return true;
				}
				// Other IME actions are not consumed, so the editor's default handling still runs
				// for them.
				return false;
			}
		});

		// A non-empty SEARCH_KEY extra fills the box and starts a search at once. It always goes
		// through getGoodsTotalCount, whatever SEARCH_FLAG says.
		if (getIntent().getStringExtra("SEARCH_KEY") != null
				&& !"".equals(getIntent().getStringExtra("SEARCH_KEY"))) {
			etSearchKey.setText(getIntent().getStringExtra("SEARCH_KEY"));
			//开始搜索
			getGoodsTotalCount(getIntent().getStringExtra("SEARCH_KEY"));
		}

		// 搜索
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same submit rules as the editor listener, minus the return value.
				String eString = etSearchKey.getText().toString();
				if (eString != null && !"".equals(eString)) {

					if (SEARCH_FLAG) {
						getGoodsTotalCount(eString);
					} else {
						// 淘宝搜索
						Intent intent = new Intent(SearchActivity.this, HtmlActivity.class);
						intent.putExtra("WEB_TITLE", "搜索");
						intent.putExtra("WEB_URL", "http://www.shop-server.example/Config/tbsearch.html?key="
								+ encodeQuery(eString));
						startActivity(intent);
					}
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Toast.makeText(SearchActivity.this, "您还没输入要搜索的内容", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// 返回 (上一个页面)
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back through WebView history before closing the activity; onKeyDown
				// applies the same rule to the hardware back key.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}



	/**
	 * 查询关键字对应的商品数量
	 */
	@SuppressWarnings("deprecation")
	private void getGoodsTotalCount(final String key) {
		// Asks the server how many products match key, then picks where to send the user. For
		// example, a body of "3" loads the result list in the WebView, while "0" or "abc" opens
		// the external search page.
		String JSONDateUrl = null;
		try {
			JSONDateUrl = "http://www.shop-server.example/Tbproduct/productcount.html?key="
					+ URLEncoder.encode(key, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest stringRequest = new StringRequest(Request.Method.GET, JSONDateUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null or empty body does nothing, leaving the current page in place.
						if (response != null && !"".equals(response)) {
							// 搜索返回值>=1跳转到内部搜索结果
							if (response.trim().matches("\\d+") && Integer.valueOf(response.trim()) >= 1) {
								// Loads into this WebView, so the back handling can return to the
								// search page.
								webView.loadUrl("http://www.shop-server.example/Wap/AppHtml/search_list.html?shop="
										+ encodeQuery(key) + "&token=" + token);
							} else {
								// 否则跳转淘宝搜索
								Intent intent = new Intent(SearchActivity.this, HtmlActivity.class);
								intent.putExtra("WEB_TITLE", "搜索");
								intent.putExtra("WEB_URL",
										"http://www.shop-server.example/Config/tbsearch.html?key=" + encodeQuery(key));
								startActivity(intent);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// 请求失败则跳转淘宝搜索
						Intent intent = new Intent(SearchActivity.this, HtmlActivity.class);
						intent.putExtra("WEB_TITLE", "搜索");
						intent.putExtra("WEB_URL",
								"http://www.shop-server.example/Config/tbsearch.html?key=" + encodeQuery(key));
						startActivity(intent);
					}
				});
		// Turns off Volley's response cache so every search asks the server again.
		stringRequest.setShouldCache(false);
		// Volley delivers both callbacks on the main thread, so they can touch webView and start
		// activities directly.
		VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
	}

	/**
	 * Applies UTF-8 form encoding, so "a b&c" becomes "a+b%26c". If the charset is unsupported, it
	 * returns the value unencoded.
	 */
	private static String encodeQuery(String value) {
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, either by going back in WebView history or by
		// finishing. Other keys fall through to the superclass.
		boolean retValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}

	/**
	 * Intercepts every navigation and returns true, so the WebView never loads a URL by itself;
	 * ordinary URLs are loaded explicitly in the last branch.
	 */
	final class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL starting with "tel" opens the dialer with that URL filled in; no call is
			// placed.
			if (url != null && "tel".equals(url.substring(0, 3))) {
				// 电话
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url != null && url.startsWith("wsq://app=")) {
				// 跳转页面
				if (token == null || "".equals(token)) {
					// Without a token the user is sent to login instead of the detail page.
					startActivity(new Intent(SearchActivity.this, LoginActivity.class));
				} else {
					Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
					// wsq://app=URL||价格||提成率||提成额
					String[] strs = url.substring(10).split("\\|\\|");
					if (strs.length < 4) { // 链接不完整则不跳转
						return true;
					}
					intent.putExtra("WEB_URL", strs[0]);
					intent.putExtra("GOODS_PRICE", strs[1]);
					intent.putExtra("GOODS_REBATERATE", strs[2]);
					intent.putExtra("GOODS_REBATEMONEY", strs[3]);
					startActivity(intent);
				}
			} else if (url != null && url.equals("wsq://gotologin")) {
				// 页面跳转 登录
				startActivity(new Intent(SearchActivity.this, LoginActivity.class));
			} else if (url != null && url.startsWith("wsq://app/search_tip=")) {
				try {
					String str = URLDecoder.decode(url.substring(21), "utf-8");
					etSearchKey.setText(str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// Hides the keyboard before loading any other URL in the same WebView.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// 加载出错则加载空页面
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
	protected void onRestart() {
		super.onRestart();
		// Dismisses the dialog if it is still showing when the activity comes back to the
		// foreground.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	
}
