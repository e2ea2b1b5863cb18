/*
 * Account tab screen. On every resume it reloads the login state from the inherited preferences,
 * fetches balances when a token exists, and shows the unread-message count. getMyMoneyInfo fills
 * each balance tile with its text and stores the pending amount in the tile's tag. Tapping a tile
 * passes that text, the tag and the Alipay account to MoneyActivity. Tiles and message actions
 * send logged-out users, meaning those with an empty token, to LoginActivity. Logging out clears
 * all preferences and the inherited token and memberId. The back key switches MainTabActivity to
 * its first tab instead of closing.
 */
package com.google.vfmoney.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.response.MoneyResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import org.json.JSONObject;

public class MyActivity<T> extends VFMoneyActivity {

	private TextView tvShopMoney, tvTaoBaoMoney, tvPoint, tvLogin,
			tvMessageCount;
	private FrameLayout layoutShop, layoutTaobao, layoutPoint;
	/**
	 * Stays empty until the balance response supplies an account. It is forwarded as ALIPAY, where
	 * MoneyActivity treats empty as unbound.
	 */
	private String alipayEmail = "";
	private LinearLayout layoutExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		tvLogin = (TextView) findViewById(R.id.tv_login);
		tvLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the logged-out prompt opens login. Once the phone number is shown, tapping
				// does nothing.
				if (tvLogin.getText().toString().startsWith("您还未登陆")) {
					startActivity(new Intent(MyActivity.this,
							LoginActivity.class));
				}
			}
		});
		layoutExit = (LinearLayout) findViewById(R.id.layout_exit);
		layoutExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sp.edit();
				// Clears every preference, including PHONE_NUMBER and USER_TOKEN, so the next
				// onResume also sees a logged-out state.
				editor.clear();
				editor.commit();
				// Resetting token makes tile, message and feedback taps go to login until the user
				// logs in again.
				token = "";
				memberId = "";
				tvLogin.setText("您还未登陆，点击登录");
				layoutExit.setVisibility(View.GONE);
				Toast.makeText(MyActivity.this, "已成功退出登录",
						Toast.LENGTH_SHORT).show();
			}
		});
		tvShopMoney = (TextView) findViewById(R.id.tv_shop_money);
		tvTaoBaoMoney = (TextView) findViewById(R.id.tv_taobao_money);
		tvPoint = (TextView) findViewById(R.id.tv_point);
		layoutShop = (FrameLayout) findViewById(R.id.layout_shop);
		layoutShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty token counts as logged in. The tile tags read below are set by
				// getMyMoneyInfo's success branch.
				if (!"".equals(token)) {
					Intent i1 = new Intent(MyActivity.this,
							MoneyActivity.class);
					// This title must match MoneyActivity's comparison exactly to select mall mode
					// (type "1").
					i1.putExtra("MONEY_TITLE", "商城省钱");
					i1.putExtra("MONEY", tvShopMoney.getText());
					i1.putExtra("ALIPAY", alipayEmail);
					i1.putExtra("MONEY_CANT", tvShopMoney.getTag().toString());
					startActivity(i1);
				} else {
					startActivity(new Intent(MyActivity.this, LoginActivity.class));
				}
			}
		});
		layoutTaobao = (FrameLayout) findViewById(R.id.layout_taobao);
		layoutTaobao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(token)) {
					Intent i1 = new Intent(MyActivity.this,
							MoneyActivity.class);
					// This title selects Taobao mode (type "2") in MoneyActivity, which offers
					// TaoBaoTixianActivity instead of the in-page form.
					i1.putExtra("MONEY_TITLE", "淘宝省钱");
					i1.putExtra("MONEY",tvTaoBaoMoney.getText());
					i1.putExtra("ALIPAY", alipayEmail);
					i1.putExtra("MONEY_CANT", tvTaoBaoMoney.getTag().toString());
					startActivity(i1);
				} else {
					startActivity(new Intent(MyActivity.this,
							LoginActivity.class));
				}
			}
		});
		layoutPoint = (FrameLayout) findViewById(R.id.layout_point);
		layoutPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(token)) {
					Intent i1 = new Intent(MyActivity.this,
							MoneyActivity.class);
					// This title matches neither of MoneyActivity's titles, so MoneyActivity uses
					// points mode (type "3").
					i1.putExtra("MONEY_TITLE", "我的积分");
					i1.putExtra("MONEY", tvPoint.getText());
					i1.putExtra("ALIPAY", alipayEmail);
					i1.putExtra("MONEY_CANT", tvPoint.getTag().toString());
					startActivity(i1);
				} else {
					startActivity(new Intent(MyActivity.this,
							LoginActivity.class));
				}
			}
		});
		findViewById(R.id.tv_feedback).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("".equals(token)) {
							startActivity(new Intent(MyActivity.this,
									LoginActivity.class));
						} else {
							startActivity(new Intent(MyActivity.this,
									FeedBackActivity.class));
						}
					}
				});
		findViewById(R.id.tv_faq).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// HtmlActivity receives the page title and address through the WEB_TITLE and
				// WEB_URL extras.
				Intent intent = new Intent(MyActivity.this, HtmlActivity.class);
				intent.putExtra("WEB_TITLE", "常见问题");
				intent.putExtra("WEB_URL", "http://app.rebate-shop.example/Wap/AppHtml/problem.html");
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_yinsizhengce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyActivity.this,
								HtmlActivity.class);
						intent.putExtra("WEB_TITLE", "隐私政策");
						intent.putExtra("WEB_URL", "http://media.rebate-partner.example/Wap/AppHtml/problem.html");
						startActivity(intent);
					}
				});
		findViewById(R.id.tv_update_pass).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unlike the other account actions, changing the password has no login
						// check.
						startActivity(new Intent(MyActivity.this,
								ForgetPasswordActivity.class));
					}
				});
		findViewById(R.id.tv_message).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(token)) {
					startActivity(new Intent(MyActivity.this,
							MessageActivity.class));
				} else {
					startActivity(new Intent(MyActivity.this,
							LoginActivity.class));
				}
			}
		});
		tvMessageCount = (TextView) findViewById(R.id.tv_message_count);
	}

	/**
	 * 获取用户金额信息
	 */
	private void getMyMoneyInfo() {
		// The request sends credentials in the query string and no body.
		String JSONDateUrl = "http://app.rebate-shop.example/MemberFinance/myinfo.html"
				+ "?member_id=" + memberId + "&token=" + token + "&imei="
				+ imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response="+response);
						MoneyResponse moneyResponse = VFMoneyTools
								.getJsonObjectToBean(response,
										MoneyResponse.class);
						if (moneyResponse.getStatus() == 0) {
							// The "¥" prefix is what MoneyActivity drops by skipping the first
							// character. The tag carries the pending amount, which is shown there
							// as MONEY_CANT.
							tvShopMoney.setText("¥"
									+ moneyResponse.getMall_rebate());
							tvShopMoney.setTag("¥"
									+ moneyResponse.getMall_waitrebate());
							tvTaoBaoMoney.setText("¥"
									+ moneyResponse.getTaobao_rebate());
							tvTaoBaoMoney.setTag("¥"
									+ moneyResponse.getTaobao_waitrebate());
							// Points are shown without a suffix, and MoneyActivity appends "积分"
							// itself. The pending points in the tag do carry the suffix.
							tvPoint.setText(moneyResponse.getIntegral());
							tvPoint.setTag(moneyResponse
									.getIntegral_waitrebate() + "积分");
							// A missing account keeps the previous value rather than clearing it.
							if (moneyResponse.getAlipay_email() != null) {
								alipayEmail = moneyResponse.getAlipay_email();
							}
						} else {
							Toast.makeText(MyActivity.this,
									moneyResponse.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyActivity.this, "连接服务器失败，请检查网络再试",
								Toast.LENGTH_SHORT).show();
					}
				});

		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The PHONE_NUMBER preference alone decides the login label and whether logout is offered.
		if (!sp.getString("PHONE_NUMBER", "").equals("")) {
			tvLogin.setText(sp.getString("PHONE_NUMBER", ""));
			layoutExit.setVisibility(View.VISIBLE);
		}else{
			layoutExit.setVisibility(View.GONE);
		}
		// The token is reread on every resume, so a login completed in LoginActivity takes effect
		// when the user returns here.
		token = sp.getString("USER_TOKEN", "");
		memberId = sp.getString("USER_ID", "");
		if (!"".equals(token)) {
			if (VFMoneyApplication.getInstance().mNetWorkUtils
					.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
				getMyMoneyInfo();
			} else {
				Toast.makeText(MyActivity.this, "当前网络不可用,请检查",
						Toast.LENGTH_SHORT).show();
			}
		}
		// The unread count lives on the application object and is only read here. The badge is
		// hidden at zero.
		if (VFMoneyApplication.getInstance().UN_READ_COUNT > 0) {
			tvMessageCount.setVisibility(View.VISIBLE);
			tvMessageCount.setText(VFMoneyApplication.getInstance().UN_READ_COUNT + "");
		} else {
			tvMessageCount.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and switches to tab 0, so this tab never finishes on its own.
			MainTabActivity.mTabHost.setCurrentTab(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
