package com.google.vfmoney.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.bean.BannerBean;
import com.google.vfmoney.response.BannerBeanResponse;
import com.google.vfmoney.response.ShopResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

import org.json.JSONObject;

public class HomeHtmlActivity extends VFMoneyActivity {
	private WebView webView;
	private List<BannerBean> banners = null;
	/**
	 * Raw banner response JSON, empty when nothing is cached. onPageFinished and setBannerData
	 * both read it, so it must always hold the latest successful banner response.
	 */
	private String bannerJson = "";
	/**
	 * Sent as the version parameter of the category request. It stays "0" until a cached category
	 * response supplies its version in onCreate.
	 */
	private String SHOP_VERSION = "0";// 商品分类版本
	private String BANNER_VERSION = "0";// 广告版本
	/**
	 * String handed to the page's getGoodsCount. Only onCreate copies the stored count into this
	 * field.
	 */
	private String GOODS_TOTAL_COUNT = "134575";// 商品总数
	private ShopResponse bean;
	/**
	 * Instance used when Java code calls into the page. The object registered with the WebView
	 * under "jsMethod" is a separate instance of the same class.
	 */
	private JavaScriptMethod method = new JavaScriptMethod();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_html);
		UmengUpdateAgent.update(HomeHtmlActivity.this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptMethod(), "jsMethod");
		webView.setWebViewClient(new MyWebClient());
		webView.loadUrl("http://app.mall.example//Wap/AppHtml/home_app.html");

		// loadUrl only starts an asynchronous load, and onCreate returns before onPageFinished can
		// run on the UI thread. So these cached values are in place before the first page-finish
		// callback reads them.
		GOODS_TOTAL_COUNT = sp.getString("GOODS_TOTAL_COUNT", "134575");
		bannerJson = sp.getString("BANNER_CACHE", "");
		// An empty string means no banner response has been stored. Otherwise the cached version
		// goes into the next banner request.
		if (!bannerJson.equals("")) {
			BannerBeanResponse bean = VFMoneyTools.getJsonDataToBean(
					bannerJson, BannerBeanResponse.class);
			BANNER_VERSION = bean.getVersion();
			banners = bean.getList();
		}
		// The cached category response supplies only the version used by getShopList here.
		if (!"".equals(sp.getString("SHOP_MALL_CACHE", ""))) {
			bean = VFMoneyTools.getJsonDataToBean(
					sp.getString("SHOP_MALL_CACHE", ""), ShopResponse.class);
			SHOP_VERSION = bean.getVersion();
		}
		// 联网操作
		if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getShopList();
		} else {
			Toast.makeText(HomeHtmlActivity.this, "当前网络不可用,请检查",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取广告数据
	 */
	private void getBannerData() {
		String JSONDateUrl = "http://app.mall.example/Adbanner/index.html" + "?member_id=" + memberId
				+ "&token=" + token + "&imei=" + imei + "&version="
				+ BANNER_VERSION;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						BannerBeanResponse bannerBeanResponse = VFMoneyTools
								.getJsonObjectToBean(response,
										BannerBeanResponse.class);
						// Status 0 counts as success. A success with a null list changes nothing,
						// and any other status shows the server's message.
						if (bannerBeanResponse.getStatus() == 0) {// 没问题
							if (bannerBeanResponse.getList() != null) {
								// 缓存列表
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("BANNER_CACHE",
										response.toString());
								editor.commit();
								// The field is set only after the cache commit and is then pushed
								// straight into the page. A later page load re-sends the same
								// value from onPageFinished.
								bannerJson = response.toString();
								method.setBannerData();
							}
						} else {
							Toast.makeText(HomeHtmlActivity.this,
									bannerBeanResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					// Network errors are ignored, so the cached banner data stays in place.
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		// Turns off Volley's own response cache for this request, leaving the preferences entry as
		// the only stored copy.
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 获取商品分类列表
	 */
	private void getShopList() {
		String JSONDateUrl = "http://app.mall.example/Mall/index.html" + "?member_id=" + memberId
				+ "&token=" + token + "&imei=" + imei + "&version="
				+ SHOP_VERSION;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						ShopResponse shopResponse = VFMoneyTools
								.getJsonObjectToBean(response,
										ShopResponse.class);
						if (shopResponse.getStatus() == 0) {// 没问题
							// Only the preferences entry is refreshed. bean and SHOP_VERSION keep
							// their onCreate values for the rest of this activity's life.
							if (shopResponse.getList() != null) {
								// 缓存列表
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("SHOP_MALL_CACHE",
										response.toString());
								editor.commit();
							}
						} else {
							Toast.makeText(HomeHtmlActivity.this,
									shopResponse.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 获取商品总数接口
	 */
	private void getGoodsTotalCount() {
		String JSONDateUrl = "http://app.mall.example/Tbproduct/productcount.html";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, JSONDateUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Any non-empty body is stored as the count string, unparsed. The stored
						// count reaches the page only after a later onCreate reads it into
						// GOODS_TOTAL_COUNT.
						if(response!=null&&!"".equals(response)){
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("GOODS_TOTAL_COUNT",
									response);
							editor.commit();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		stringRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 以下*****WebView回调函数,Activity生命周期*****
	final class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Dial links open the dialer with the number filled in rather than loading in the
			// WebView.
			if (url != null && "tel".equals(url.substring(0, 3))) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (url != null && url.startsWith("wsq://app=")) {
				// 商品详情
				if (token.equals("")) {
					// An empty token is treated as logged out, so the user is sent to login and
					// the product link is dropped.
					Toast.makeText(HomeHtmlActivity.this, "登录之后购物才能拿返利呦！", Toast.LENGTH_LONG).show();
					startActivity(new Intent(HomeHtmlActivity.this,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(HomeHtmlActivity.this,
							GoodsDetailActivity.class);
					String[] strs = url.substring(10).split("\\|\\|");
					if (strs.length < 4) { // 链接不完整则不跳转
						return true;
					}
					intent.putExtra("WEB_URL", strs[0]);// URL
					intent.putExtra("GOODS_PRICE", strs[1]);// 原价
					intent.putExtra("GOODS_REBATERATE", strs[2]);// 返利比例
					intent.putExtra("GOODS_REBATEMONEY", strs[3]);// 返利金额
					startActivity(intent);
				}
			} else if (url != null && url.equals("wsq://super_back")) {
				startActivity(new Intent(HomeHtmlActivity.this,
						SuperActivity.class));
			} else if (url != null && url.equals("wsq://ninepointnine")) {
				Intent intent = new Intent(HomeHtmlActivity.this,
						GoodsListActivity.class);
				intent.putExtra("WEB_TITLE", "9块9包邮");
				intent.putExtra("WEB_URL",
						"http://app.mall.example/Wap/AppHtml/commodity.html?os=android");
				startActivity(intent);
			} else if (url != null && url.equals("wsq://invite_friend")) {
				// Switches the static tab host of MainTabActivity to tab index 2 instead of
				// starting an activity.
				MainTabActivity.mTabHost.setCurrentTab(2);
			} else if (url != null && url.equals("wsq://gotosign")) {
				if ("".equals(token)) {
					startActivity(new Intent(HomeHtmlActivity.this,
							LoginActivity.class));
				} else {
					Intent intent = new Intent(HomeHtmlActivity.this,
							HtmlActivity.class);
					intent.putExtra("WEB_TITLE", "签到");
					// The sign-in page gets the member id, token and imei as query parameters, and
					// the token is known to be non-empty here.
					intent.putExtra("WEB_URL", "http://app.mall.example/Wap/AppHtml/sign.html" + "?member_id="
							+ memberId + "&token=" + token + "&imei=" + imei);
					startActivity(intent);
				}
			} else if (url != null && url.equals("wsq://gotosearch")) {
				Intent intent = new Intent(HomeHtmlActivity.this,
						SearchActivity.class);
				intent.putExtra("SEARCH_FLAG", true);
				startActivity(intent);
			} else if (url != null && url.equals("wsq://teach_back")) {
				Intent intent = new Intent(HomeHtmlActivity.this,
						HtmlActivity.class);
				intent.putExtra("WEB_TITLE", "省钱说明");
				intent.putExtra("WEB_URL", "http://app.mall.example//Wap/AppHtml/course.html");
				startActivity(intent);
			} else if (url != null && url.startsWith("wsq://goods_type=")) {
				String goodsTypeId = url.substring(17);
				Intent intent = new Intent(HomeHtmlActivity.this,
						GoodsListActivity.class);
				intent.putExtra("WEB_TITLE", "分类");
				intent.putExtra("WEB_URL", "http://app.mall.example/Wap/AppHtml/type.html"+"?type="+goodsTypeId+"&token="+token);
				startActivity(intent);
			} else if (url != null && url.startsWith("wsq://banner_click=")) {
				// 广告点击不做处理
			} else {
				// Any other URL, such as plain http, loads in this same WebView. The method always
				// returns true, meaning the app has handled every URL itself.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the failed page with an empty document.
			webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 先填充广告数据
			if (!bannerJson.equals("")) {
				// Cached data goes into the page first. The goods count is sent only when banner
				// JSON is cached.
				method.setBannerData();
				method.setGoodsTotalCount(GOODS_TOTAL_COUNT);
			}
			// 接口获取广告数据
			getBannerData();
			// Both requests run on every finished page load, including each page the WebView
			// navigates to later.
			getGoodsTotalCount();
		}

	}

	/**
	 * 调用js方法
	 */
	private class JavaScriptMethod {
		@JavascriptInterface
		public void setBannerData() {
			// Bridge methods can run off the UI thread, while WebView.loadUrl must be called on
			// it, hence the posted Runnable. JSONObject.quote turns the JSON text into a
			// JavaScript string literal, so the page's getBannerData receives a string.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript: getBannerData("
							+ JSONObject.quote(bannerJson) + ")");
				}
			});
		}

		@JavascriptInterface
		public void setGoodsTotalCount(final String goodsCount) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The count is quoted the same way, so the page's getGoodsCount always
					// receives a string argument.
					webView.loadUrl("javascript: getGoodsCount("
							+ JSONObject.quote(goodsCount) + ")");
				}
			});
		}

		@JavascriptInterface
		public void getMore() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript: More()");
				}
			});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Token and member id are reloaded on every resume, so a login done in another activity is
		// used by the next link click or request.
		token = sp.getString("USER_TOKEN", "");
		memberId = sp.getString("USER_ID", "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
