package com.google.vfmoney.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.adapter.SuperTypeAdapter;
import com.google.vfmoney.response.SuperTypeResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 超值界面
 * 
 */
public class SuperActivity extends VFMoneyActivity {

	private WebView webView;
	private GridView superTypeGrid;
	/**
	 * Sent as the version query parameter. It stays "0" until a cached response supplies a
	 * version.
	 */
	private String SUPER_TYPE_VERSION = "0";
	private SuperTypeAdapter adapter = null;
	private SuperTypeResponse bean = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super);
		
		superTypeGrid = (GridView) findViewById(R.id.grid_type_super);
		if (!"".equals(sp.getString("SUPER_TYPE_CACHE", ""))) {
			bean = VFMoneyTools.getJsonDataToBean(sp.getString("SUPER_TYPE_CACHE", ""),
					SuperTypeResponse.class);
			adapter = new SuperTypeAdapter(this, bean.getList());
			superTypeGrid.setAdapter(adapter);
			// The version is only taken from the cache here. A fresh response is cached, but its
			// version is not copied into this field until the next onCreate.
			SUPER_TYPE_VERSION = bean.getVersion();
		}

		// With no connection reported, the request is skipped with a toast, and any cached grid
		// stays visible.
		if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getSuperType();
		} else {
			Toast.makeText(SuperActivity.this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebClient());
		// The token in this URL is whatever the field holds during onCreate. onResume re-reads it
		// afterwards, which changes MyWebClient's login check but not this URL.
		webView.loadUrl("http://www.shop-server.example/Wap/AppHtml/super_back.html?token=" + token);
		// 返回 (上一个页面)
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SuperActivity.this, SearchActivity.class);
				// Passing true opens SearchActivity in its in-app WebView mode.
				intent.putExtra("SEARCH_FLAG", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		token = sp.getString("USER_TOKEN", "");
		memberId = sp.getString("USER_ID", "");

	}
	/**
	 * 超值类别
	 **/
	private void getSuperType() {
		// Example: with no cache this requests version 0 of type 1. After a cached response with
		// version "5", it sends version 5.
		String JSONDateUrl = "http://www.shop-server.example/Category/index.html?version="
				+ SUPER_TYPE_VERSION + "&type=1";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						SuperTypeResponse superTypeResponse = VFMoneyTools.getJsonObjectToBean(
								response, SuperTypeResponse.class);
						// Same handling as the shop list: status 0 with a list rewrites cache and
						// grid, and any other status shows the server's message.
						if (superTypeResponse.getStatus() == 0) {
							if (superTypeResponse.getList() != null) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("SUPER_TYPE_CACHE", response.toString());
								editor.commit();
								adapter = new SuperTypeAdapter(SuperActivity.this,
										superTypeResponse.getList());
								superTypeGrid.setAdapter(adapter);
							}
						} else {
							Toast.makeText(SuperActivity.this, superTypeResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(SuperActivity.this, "连接服务器失败，请检查网络再试",
								Toast.LENGTH_SHORT).show();
					}
				});

		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed, going back in WebView history first and finishing
			// only when there is none.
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
	 * Uses the same link rules as SearchActivity's client, but has no search_tip branch and does
	 * not hide the keyboard.
	 */
	final class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && "tel".equals(url.substring(0, 3))) {
				// 电话
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url != null && url.startsWith("wsq://app=")) {
				// 跳转页面
				if (token == null || "".equals(token)) {
					// Without a token the link opens login instead of the detail page.
					startActivity(new Intent(SuperActivity.this, LoginActivity.class));
				} else {
					Intent intent = new Intent(SuperActivity.this, GoodsDetailActivity.class);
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
				startActivity(new Intent(SuperActivity.this, LoginActivity.class));
			} else {
				// Any other URL is loaded in the same WebView, since returning true stops the
				// WebView from loading it itself.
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

}
