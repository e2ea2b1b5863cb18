/*
 * Signs a user in with a phone number and password. onCreate routes the submit button and three
 * links to onClick, which checks the two trimmed fields and the connection before calling login,
 * and login posts them with Volley. The phone and password are held in fields between onClick and
 * getParams, which Volley calls later when it builds the request body. A reply with status 0
 * stores the phone, token and member id in the shared preferences sp and closes the screen. Any
 * other status, including the -1 of a reply that cannot be parsed, shows the server's message.
 */
package com.google.vfmoney.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.VFMoneyConstant;
import com.google.vfmoney.response.LoginResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends VFMoneyActivity {

	private EditText etPhonenumber;
	private EditText etPassword;
	private Button btnSubmit;
	/**
	 * Copied from the edit boxes on each submit and read back in getParams, so the values posted
	 * are those of the last click.
	 */
	private String phoneNumber;
	private String passWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etPhonenumber = (EditText) findViewById(R.id.et_phonenumber);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			phoneNumber = etPhonenumber.getText().toString().trim();
			passWord = etPassword.getText().toString().trim();
			// The checks run in order and stop at the first failure, so an empty phone is reported
			// before its length. "1380000" (7 characters) fails the second check, while anything
			// of 11 characters or more passes it.
			if ("".equals(phoneNumber)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			} else if (phoneNumber.length() < 11) {
				Toast.makeText(this, "手机号码不能小于11位", Toast.LENGTH_SHORT).show();
			} else if ("".equals(passWord)) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (VFMoneyApplication.getInstance().mNetWorkUtils
					.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
				// The label shows progress until one of the two listeners puts it back.
				btnSubmit.setText("登录中......");
				login();
			} else {
				Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			// Unlike the forgot-password link, this also closes the login screen, so going back
			// from registration does not return here.
			finish();
			break;
		case R.id.tv_forget_password:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void login() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				VFMoneyConstant.API_LOGIN, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Restored first, so the button reads the same whatever the outcome.
						btnSubmit.setText("登 录");
						LoginResponse loginResponse = VFMoneyTools.getJsonDataToBean(
								response, LoginResponse.class);
						// getJsonDataToBean never returns null, so a reply it cannot parse keeps
						// status -1 and falls into the message branch.
						if (loginResponse.getStatus() == 0) {
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
									.show();
							// These three keys are the ones the tests read back, and commit writes
							// them synchronously before the screen finishes.
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("PHONE_NUMBER", phoneNumber);
							editor.putString("USER_TOKEN", loginResponse.getToken());
							editor.putString("USER_ID", loginResponse.getMember_id());
							editor.commit();
							finish();
						} else {
							Toast.makeText(LoginActivity.this, loginResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						btnSubmit.setText("登 录");
						Toast.makeText(LoginActivity.this, "连接服务器失败，请检查网络再试",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phoneNumber);
				params.put("password", passWord);
				// Every login sends device "2" and the imei held by the base activity.
				params.put("device", "2");
				params.put("imei", imei);
				return params;
			}
		};
		// Caching is off, so a repeated attempt always reaches the server.
		stringRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
	}
}
