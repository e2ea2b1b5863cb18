/*
 * Resets a password in two steps. First an SMS code is requested for the phone number, then the
 * phone, code and new password are posted together. Each button uses its own label as state: it
 * acts only while showing its idle text, is switched to an in-progress label before its request,
 * and is restored in both callbacks. After a code is sent, a one-second Timer countdown keeps the
 * SMS button's label changed for 30 seconds, which blocks resending. A successful reset stores the
 * phone, token and member id in the inherited sp preferences and closes the screen.
 */
package com.google.vfmoney.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.response.BaseResponse;
import com.google.vfmoney.response.LoginResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPasswordActivity extends VFMoneyActivity {

	private EditText etPhonenumber;
	private EditText etPassword;
	private EditText etSmsCode;
	private Button btnSendsmscode;
	private Button btnSubmit;
	private String phoneNumber;
	private String passWord;
	private String smsCode;
	/**
	 * Created only after a code is sent successfully, and cancelled in onDestroy so the countdown
	 * stops ticking once the screen is gone.
	 */
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		etPhonenumber = (EditText) findViewById(R.id.et_phonenumber);
		etPassword = (EditText) findViewById(R.id.et_password);
		etSmsCode = (EditText) findViewById(R.id.et_smscode);
		btnSendsmscode = (Button) findViewById(R.id.btn_sendsmscode);
		btnSendsmscode.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_sendsmscode:
			phoneNumber = etPhonenumber.getText().toString().trim();
			if (phoneNumber != null) {
				if ("".equals(phoneNumber)) {
					Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Only a minimum length is enforced. Numbers longer than 11 characters pass
					// through to the server unchanged.
					if (phoneNumber.length() < 11) {
						Toast.makeText(this, "手机号码不能小于11位", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Sending is allowed only while the label shows its idle text. Both the
						// in-progress label and the countdown label block it.
						if (btnSendsmscode.getText().toString().trim()
								.equals("发送验证码")) {
							if (VFMoneyApplication.getInstance().mNetWorkUtils
									.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
								btnSendsmscode.setText("发送中...");
								sendSmsCode();
							} else {
								Toast.makeText(this, "当前网络不可用,请检查",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} else {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_submit:
			// The submit button also ignores taps while its label shows the in-progress text.
			if (btnSubmit.getText().toString().trim().equals("重 设 密 码")) {
				phoneNumber = etPhonenumber.getText().toString().trim();
				passWord = etPassword.getText().toString().trim();
				smsCode = etSmsCode.getText().toString().trim();
				if (phoneNumber != null && passWord != null && smsCode != null) {
					// The checks run in a fixed order: phone, then code, then password, then
					// network, and only the first failure is reported. For example, a 7-digit
					// phone with an empty code shows only the phone-length toast.
					if ("".equals(phoneNumber)) {
						Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (phoneNumber.length() < 11) {
						Toast.makeText(this, "手机号码不能小于11位",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(smsCode)) {
						Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (smsCode.length() < 6) {
						Toast.makeText(this, "验证码必须时6位纯数字",
								Toast.LENGTH_SHORT).show();
					} else if ("".equals(passWord)) {
						Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else if (VFMoneyApplication.getInstance().mNetWorkUtils
							.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
						btnSubmit.setText("重新设置密码中......");
						registerSystem();
					} else {
						Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, "数据不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void sendSmsCode() {
		// The phone number goes into the query string together with the fixed type parameter.
		String JSONDateUrl = "http://api.shop.example/Login/send_sms.html?phone="
				+ phoneNumber + "&type=2";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The label is restored before the status is checked, so the button can be
						// used again after a server-side refusal too.
						btnSendsmscode.setText("发送验证码");
						System.out.println("response=" + response);
						BaseResponse baseResponse = VFMoneyTools
								.getJsonObjectToBean(response,
										BaseResponse.class);
						if (baseResponse.getStatus() == 0) {
							Toast.makeText(ForgetPasswordActivity.this,
									"已发送到您" + phoneNumber + "手机号，请注意查收",
									Toast.LENGTH_SHORT).show();
							// The countdown starts only when the server reports status 0. A
							// refusal leaves the button usable at once.
							initTimer();
						} else {
							Toast.makeText(ForgetPasswordActivity.this,
									baseResponse.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						btnSendsmscode.setText("发送验证码");
						Toast.makeText(ForgetPasswordActivity.this,
								"链接服务器失败，请检查网络重试！", Toast.LENGTH_SHORT)
								.show();
					}
				});
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	private void registerSystem() {
		String JSONDateUrl = "http://api.shop.example/Login/updatePass.html";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				JSONDateUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						btnSubmit.setText("重 设 密 码");
						LoginResponse loginResponse = VFMoneyTools
								.getJsonDataToBean(response,
										LoginResponse.class);
						if (loginResponse.getStatus() == 0) {
							Toast.makeText(ForgetPasswordActivity.this,
									"密码已经重设成功！快去购物返利吧！", Toast.LENGTH_SHORT)
									.show();
							// commit writes synchronously, so the new phone, token and member id
							// are saved before finish closes the screen.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("PHONE_NUMBER",
									phoneNumber);
							editor.putString("USER_TOKEN",
									loginResponse.getToken());
							editor.putString("USER_ID",
									loginResponse.getMember_id());
							editor.commit();
							finish();
						} else {
							Toast.makeText(ForgetPasswordActivity.this,
									loginResponse.getMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						btnSubmit.setText("重 设 密 码");
						Toast.makeText(ForgetPasswordActivity.this,
								"连接服务器失败，请检查网络再试", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneNumber);
				params.put("password", passWord);
				params.put("code", smsCode);
				params.put("device", "2");
				params.put("imei", imei);
				return params;
			}
		};
		stringRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
	}

	private void initTimer() {
		// Created on the main thread, because initTimer runs from a Volley response, so
		// handleMessage can update the button. The TimerTask itself runs on the Timer's own thread
		// and only posts messages.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// When the count reaches 0, or goes below it, the Timer is cancelled and the idle
				// label is restored, which re-enables sending.
				if (msg.arg1 == 0) {
					timer.cancel();
					btnSendsmscode.setText("发送验证码");
					btnSendsmscode.setClickable(true);
				} else if (msg.arg1 < 0) {
					timer.cancel();
					btnSendsmscode.setText("发送验证码");
					btnSendsmscode.setClickable(true);
				} else {
					// Any positive count is shown as the seconds left before a resend is allowed.
					btnSendsmscode.setText(msg.arg1 + "\"后重新发送");
				}
			}
		};
		TimerTask timerTask = new TimerTask() {
			// The count is decremented before each message is sent. The first tick, after 1 s,
			// carries 29, and the tick at 30 s carries 0, which ends the countdown.
			int time = 30;

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				time--;
				message.arg1 = time;
				handler.sendMessage(message);
			}
		};
		// The true argument makes the Timer thread a daemon, so it does not keep the process
		// alive.
		timer = new Timer(true);
		// The first tick comes after 1000 ms and the next ones every 1000 ms, matching the
		// one-second steps of the count.
		timer.schedule(timerTask, 1000, 1000);
	}
}
