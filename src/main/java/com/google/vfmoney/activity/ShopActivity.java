/*
 * Shows the shop's product grid, serving a cached copy first and then a fresh one. A JSON response
 * saved in SharedPreferences under SHOP_MALL_CACHE is parsed and shown at once. getShopList then
 * requests the current list through the shared Volley queue. A successful response replaces both
 * the cache and the grid adapter. Links open an explanation page and the external-mode search.
 */
package com.google.vfmoney.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.adapter.GridViewAdapter;
import com.google.vfmoney.response.ShopResponse;
import com.google.vfmoney.tools.VFMoneyTools;

import org.json.JSONObject;

/**
 * 商城
 * 
 */
public class ShopActivity extends VFMoneyActivity {

	private GridView gridShop = null;
	private GridViewAdapter adapter = null;
	private ShopResponse bean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		gridShop = (GridView) findViewById(R.id.grid_view);

		// Rendering the cached response first keeps the grid filled while the network request
		// below is pending.
		if (!"".equals(sp.getString("SHOP_MALL_CACHE", ""))) {
			String json = sp.getString("SHOP_MALL_CACHE", "");
			bean = VFMoneyTools.getJsonDataToBean(json, ShopResponse.class);
			adapter = new GridViewAdapter(this, bean.getList());
			gridShop.setAdapter(adapter);
		}
		// Always requested, even when a cache exists, so the grid and cache are refreshed every
		// time the activity is created.
		getShopList();

		// 点击如何返现
		findViewById(R.id.tv_how_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this, HtmlActivity.class);
				intent.putExtra("WEB_TITLE", "省钱说明");
				intent.putExtra("WEB_URL", "http://www.shop-server.example//Wap/AppHtml/course.html");
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShopActivity.this, SearchActivity.class);
				// Passing false opens SearchActivity with its WebView hidden, sending keywords
				// straight to the external search page.
				intent.putExtra("SEARCH_FLAG", false);
				startActivity(intent);
			}
		});
	}

	private void getShopList() {
		// The version parameter is always sent as 0.
		String JSONDateUrl = "http://www.shop-server.example/Mall/index.html?member_id=" + memberId
				+ "&token=" + token + "&imei=" + imei + "&version=0";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						ShopResponse shopResponse = VFMoneyTools.getJsonObjectToBean(response,
								ShopResponse.class);
						// Status 0 with a list rewrites the cache and the grid. Status 0 without a
						// list changes nothing. Any other status shows the server's message.
						if (shopResponse.getStatus() == 0) {
							if (shopResponse.getList() != null) {
								SharedPreferences.Editor editor = sp.edit();
								// The raw JSON is saved before the adapter is built, so the next
								// onCreate can show it immediately.
								editor.putString("SHOP_MALL_CACHE", response.toString());
								editor.commit();
								adapter = new GridViewAdapter(ShopActivity.this,
										shopResponse.getList());
								gridShop.setAdapter(adapter);
							}
						} else {
							Toast.makeText(ShopActivity.this, shopResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(ShopActivity.this, "连接服务器失败，请检查网络再试",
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
			// Back does not finish this activity; it switches MainTabActivity's shared tab host to
			// the first tab and consumes the key.
			MainTabActivity.mTabHost.setCurrentTab(0);
			retValue = true;
			break;
		default:
			retValue = super.onKeyDown(keyCode, event);
			break;
		}
		return retValue;
	}
}
