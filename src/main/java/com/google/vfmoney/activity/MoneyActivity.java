/*
 * Shows one of three balances (mall rebate, Taobao rebate or points) handed over in intent extras,
 * and submits a withdrawal or points exchange for it. onCreate picks the mode from the title text
 * and stores it in type as "1", "2" or "3". The submit handler checks the bound Alipay account,
 * the amount and the network, then calls commitTixian. commitTixian POSTs the amount and type,
 * using the inherited token, memberId and imei, and reports the server status in a toast. Binding
 * an account goes through BindAliPayActivity with request code 100, and onActivityResult writes
 * the returned account into alipayEmail.
 */
package com.google.vfmoney.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.response.BaseResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.HashMap;
import java.util.Map;

public class MoneyActivity extends VFMoneyActivity {

	private TextView tvMoney;
	private TextView tvTitle, tvDesc, tvMoneyCant;
	private TextView tvTixian, tvAlipay;
	private EditText etTixian;
	private ProgressDialog dialog = null;
	/**
	 * Holds "-1" until onCreate picks a mode. It is sent as the "type" POST parameter and as
	 * CASH_LOG_TYPE, and it chooses which check the submit handler runs.
	 */
	private String type = "-1";
	private LinearLayout layoutTixian;
	/**
	 * An empty value means no Alipay account is bound. The submit handler then opens binding
	 * instead of submitting.
	 */
	private String alipayEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money);
		// The MONEY, MONEY_CANT and ALIPAY extras come from MyActivity's balance tiles, which pass
		// the tile text, the tile tag and the Alipay account.
		alipayEmail = getIntent().getStringExtra("ALIPAY");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getIntent().getStringExtra("MONEY_TITLE"));
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvMoney.setText(getIntent().getStringExtra("MONEY"));
		tvMoneyCant = (TextView) findViewById(R.id.tv_money_cant);
		tvMoneyCant.setText(getIntent().getStringExtra("MONEY_CANT"));
		tvDesc = (TextView) findViewById(R.id.tv_desc);
		tvTixian = (TextView) findViewById(R.id.tv_tixian);
		tvTixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoneyActivity.this,
						TaoBaoTixianActivity.class);
				// Drops the first character, which is the "¥" prefix MyActivity puts on rebate
				// amounts. For example, "¥12.5" is passed on as "12.5".
				intent.putExtra("BALANCE", tvMoney.getText().subSequence(1,
						tvMoney.getText().length()));
				intent.putExtra("ALIPAY", alipayEmail);
				startActivity(intent);
			}
		});
		layoutTixian = (LinearLayout) findViewById(R.id.layout_tixian);
		tvAlipay = (TextView) findViewById(R.id.tv_alipay);
		etTixian = (EditText) findViewById(R.id.et_tixian);
		etTixian.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = etTixian.getText().toString();
				// A lone "0" is cleared at once, so the amount can never start with zero. Typing
				// "0" leaves the field empty, while "10" is kept.
				if (content.length() == 1 && content.equals("0")) {
					etTixian.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The mode depends on an exact match with the title strings MyActivity sends. Any other
		// title, such as "我的积分", falls through to points mode.
		if (tvTitle.getText().equals("商城省钱")) {
			tvDesc.setText("京东，聚美，1号店等其他商城省钱余额");
			type = "1";
			tvTixian.setVisibility(View.GONE);
			layoutTixian.setVisibility(View.VISIBLE);
		} else if (tvTitle.getText().equals("淘宝省钱")) {
			tvDesc.setText("淘宝，天猫省钱余额");
			type = "2";
			layoutTixian.setVisibility(View.GONE);
			tvTixian.setVisibility(View.VISIBLE);
		} else {
			// The "积分" suffix added here is two characters long. The submit check strips exactly
			// those two characters to read the number back.
			tvMoney.setText(getIntent().getStringExtra("MONEY") + "积分");
			tvDesc.setText("积分是您每天签到、吐槽、分享获得的奖励");
			type = "3";
			layoutTixian.setVisibility(View.VISIBLE);
			tvTixian.setVisibility(View.GONE);
		}
		// An empty ALIPAY extra shows the bind prompt. Otherwise the account is shown in black,
		// followed by a red modify link.
		if ("".equals(getIntent().getStringExtra("ALIPAY"))) {
			tvAlipay.setText("未绑定支付宝账号，点击绑定");
		} else {
			tvAlipay.setText(Html
					.fromHtml("<font color = #000000>提现账号&nbsp;："
							+ getIntent().getStringExtra("ALIPAY")
							+ "</font><font color=#FF0000>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp;修改?</font>"));
		}
		tvAlipay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 100 is the only code onActivityResult handles.
				startActivityForResult(new Intent(MoneyActivity.this,
						BindAliPayActivity.class), 100);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(alipayEmail)) {
					Toast.makeText(MoneyActivity.this, "请先绑定支付宝",
							Toast.LENGTH_SHORT).show();
					startActivityForResult(new Intent(MoneyActivity.this,
							BindAliPayActivity.class), 100);
				} else {
					String money = etTixian.getText().toString();
					if (money == null || money.equals("")) {
						Toast.makeText(MoneyActivity.this, "提现金额不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						if (type.equals("1")) {
							// In mall mode the amount is compared with the balance after the
							// leading "¥" is dropped. For example, with "¥35.5" shown, 36 is
							// rejected and 35 passes.
							if (Integer.valueOf(money) > Double
									.valueOf(tvMoney.getText().toString()
											.substring(1))) {
								Toast.makeText(MoneyActivity.this, "提现金额不能超过可用余额",
										Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							// In the other modes the last two characters are stripped before
							// comparing. For example, "1200积分" gives 1200, so 1300 is rejected. An
							// amount within range must also be a multiple of 100, so 250 is
							// rejected and 200 passes.
							if (Integer.valueOf(money) > Double
									.valueOf(tvMoney
											.getText()
											.toString()
											.substring(
													0,
													tvMoney.getText().length() - 2))) {
								Toast.makeText(MoneyActivity.this, "兑换积分不能超过可用积分",
										Toast.LENGTH_SHORT).show();
								return;
							} else if (Integer.valueOf(money) % 100 != 0) {
								Toast.makeText(MoneyActivity.this,
										"兑换积分必须是100的整数倍", Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}

						// The request is sent only when a connection is reported. Otherwise no
						// dialog is shown.
						if (VFMoneyApplication.getInstance().mNetWorkUtils
								.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
							commitTixian(money);
						} else {
							Toast.makeText(MoneyActivity.this, "当前网络不可用,请检查",
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		});
		findViewById(R.id.tv_tixian_log).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoneyActivity.this,
								CashLogActivity.class);
						intent.putExtra("CASH_LOG_TYPE", type);
						startActivity(intent);
					}
				});
		findViewById(R.id.tv_order_detail).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MoneyActivity.this,
								OrderLogActivity.class);
						if (type.equals("2")) {
							intent.putExtra("IS_TAOBAO_ORDER", true);
						} else {
							intent.putExtra("IS_TAOBAO_ORDER", false);
						}
						if (type.equals("1")) {
							intent.putExtra("MALLTYPE", "1");
						}
						if (type.equals("3")) {
							intent.putExtra("MALLTYPE", "2");
						}
						startActivity(intent);
					}
				});
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 提交提现申请
	 * 
	 * @param money 提现金额
	 */
	private void commitTixian(final String money) {
		// Because the dialog cannot be cancelled, it blocks further taps until a response or error
		// callback dismisses it.
		dialog = new ProgressDialog(MoneyActivity.this);
		dialog.setMessage("正在提交提现申请");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The credentials go in the query string, while the amount and type go in the POST body
		// through getParams.
		String JSONDateUrl = "http://app.rebate-shop.example/MemberFinance/cash.html"
				+ "?token=" + token + "&member_id=" + memberId + "&imei="
				+ imei;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				JSONDateUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						BaseResponse base = VFMoneyTools.getJsonDataToBean(
								response, BaseResponse.class);
						// Status 0 means the request was accepted. Any other status shows the
						// server's msg. The displayed balance is not refreshed here in either
						// case.
						if (base.getStatus() == 0) {
							Toast.makeText(
									MoneyActivity.this,
									"恭喜，提取成功，请耐心等工作人员处理！",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MoneyActivity.this, base.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Every Volley error, not only a timeout, shows this same message.
						Toast.makeText(MoneyActivity.this, "连接服务器超时,请切换网路重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("money", money);
				// type is read when Volley builds the body, after onCreate has set it to the
				// current mode.
				params.put("type", type);
				return params;
			}
		};

		// Caching is off so that every submission reaches the server.
		stringRequest.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// BindAliPayActivity returns the account under ALIPAY. Storing it in alipayEmail
				// lets the next submit pass the bound-account check.
				String al = data.getStringExtra("ALIPAY");
				alipayEmail = al;
				tvAlipay.setText(Html
						.fromHtml("<font color = #000000>提现账号："
								+ al
								+ "</font><font color=#FF0000>&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp;修改?</font>"));
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
