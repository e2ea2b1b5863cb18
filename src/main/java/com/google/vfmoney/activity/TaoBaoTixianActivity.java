/*
 * Lets the user withdraw the Taobao savings balance to a bound Alipay account. The balance and the
 * account arrive in the launching intent. onClick checks the account, the amount and the
 * connection, and then commitTixian posts the request with the token, member id and imei in the
 * URL and the amount and type in the body. With no account bound, onClick opens BindAliPayActivity
 * under request code 100. onActivityResult then shows the account it returns, so the next submit
 * passes the first check.
 */
package com.google.vfmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.VFMoneyConstant;
import com.google.vfmoney.response.BaseResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 淘宝省钱提现
 */
public class TaoBaoTixianActivity extends VFMoneyActivity {

	private TextView tvAlipay;
	private EditText etTixian;
	private String balance;
	/**
	 * Replaced by the intent's value in onCreate. An empty value sends the user off to bind an
	 * account.
	 */
	private String alipayEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_tixian);
		// BALANCE is read as a CharSequence and kept as text. It is parsed as a double only when
		// an amount is compared with it.
		balance = getIntent().getCharSequenceExtra("BALANCE").toString();
		alipayEmail = getIntent().getStringExtra("ALIPAY");
		((TextView) findViewById(R.id.tv_money)).setText("¥" + balance);
		tvAlipay = (TextView) findViewById(R.id.tv_alipay);
		tvAlipay.setText("提现账号：" + alipayEmail);
		etTixian = (EditText) findViewById(R.id.et_tixian);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			String money = etTixian.getText().toString();
			if ("".equals(alipayEmail)) {
				Toast.makeText(this, "请先绑定支付宝", Toast.LENGTH_SHORT).show();
				startActivityForResult(new Intent(this, BindAliPayActivity.class), 100);
			} else if ("".equals(money)) {
				Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
			} else if (Integer.valueOf(money) > Double.valueOf(balance)) {
				Toast.makeText(this, "提现金额不能超过可用余额", Toast.LENGTH_SHORT).show();
			} else if (VFMoneyApplication.getInstance().mNetWorkUtils
					.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
				commitTixian(money);
			} else {
				Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交提现申请，type为2（淘宝）
	 */
	private void commitTixian(final String money) {
		// The credentials go in the query string, while getParams below puts only money and type
		// into the POST body.
		String JSONDateUrl = VFMoneyConstant.API_GET_CASH + "?token=" + token + "&member_id="
				+ memberId + "&imei=" + imei;
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				JSONDateUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						BaseResponse base = VFMoneyTools.getJsonDataToBean(
								response, BaseResponse.class);
						// Status 0 closes the screen. Any other status, including -1 from a reply
						// that cannot be parsed, shows the server's msg and keeps the screen open.
						if (base.getStatus() == 0) {
							Toast.makeText(TaoBaoTixianActivity.this,
									"恭喜，提取成功，请耐心等工作人员处理！", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(TaoBaoTixianActivity.this, base.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TaoBaoTixianActivity.this, "连接服务器超时,请切换网路重试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("money", money);
				params.put("type", "2");
				return params;
			}
		};
		// Uncached, so every submit sends a new request.
		stringRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the bind request with RESULT_OK updates the account. Cancelling the bind screen
		// leaves the value empty, so the next submit opens it again.
		if (resultCode == RESULT_OK && requestCode == 100) {
			alipayEmail = data.getStringExtra("ALIPAY");
			tvAlipay.setText("提现账号：" + alipayEmail);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
