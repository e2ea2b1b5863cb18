/*
 * Shows a chat-style feedback thread and lets the user append new messages to it. On start it
 * checks connectivity, fetches the thread with a GET that carries the inherited memberId, token
 * and imei, and binds the returned list to a ChatMsgViewAdapter. Sending posts the typed text. On
 * success the same text is appended locally as a new entry instead of fetching the thread again.
 * The beans list and adapter are shared by both callbacks, and the send path creates them itself
 * when no load has succeeded yet.
 */
package com.google.vfmoney.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.adapter.ChatMsgViewAdapter;
import com.google.vfmoney.bean.FeedBackBean;
import com.google.vfmoney.response.BaseResponse;
import com.google.vfmoney.response.FeedBackResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends VFMoneyActivity {

	private ListView listChat;
	private Button btnSend;
	private EditText etContent;
	private ChatMsgViewAdapter adapter = null;
	/**
	 * Stays null until a load or a send succeeds. Whichever happens first creates the list the
	 * adapter is bound to, and later sends add to that same list.
	 */
	private List<FeedBackBean> beans = null;
	/**
	 * Status panel, shown only when a load fails. Its text view doubles as a retry button that is
	 * routed through onClick.
	 */
	private LinearLayout layoutLoading;
	private TextView tvLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.tv_back).setOnClickListener(this);
		listChat = (ListView) findViewById(R.id.list_chat);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_sendmessage);
		initLoading();
		initData();
		// Replaces the activity-level listener registered above, so a back tap only finishes and
		// never reaches onClick.
		findViewById(R.id.tv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initLoading() {
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
	}

	/**
	 * When offline, only a toast is shown and nothing is queued. The panel keeps whatever state it
	 * had, so a retry tap simply runs this check again.
	 */
	private void initData() {
		if (VFMoneyApplication.getInstance().mNetWorkUtils
				.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
			getFeedBackInfo();
		} else {
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}

	private void getFeedBackInfo() {
		String JSONDateUrl = "http://api.shop.example/Feedback/info.html"
				+ "?member_id=" + memberId + "&token=" + token + "&imei="
				+ imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, JSONDateUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						FeedBackResponse feedBackResponse = VFMoneyTools
								.getJsonObjectToBean(response,
										FeedBackResponse.class);
						// Status 0 is the only value treated as success. Any other status puts the
						// server's message into the panel and a toast.
						if (feedBackResponse.getStatus() == 0) {
							beans = feedBackResponse.getList();
							adapter = new ChatMsgViewAdapter(
									FeedBackActivity.this, beans);
							listChat.setAdapter(adapter);
							// Moves the list toward the end so the newest messages are visible
							// after binding.
							listChat.setSelection(listChat.getBottom());
						} else {
							layoutLoading.setVisibility(View.VISIBLE);
							tvLoading.setText(feedBackResponse.getMsg());
							Toast.makeText(FeedBackActivity.this,
									feedBackResponse.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Making the panel text clickable lets a tap reach onClick's tv_loading
						// case, which calls initData again.
						tvLoading.setText("加载失败.点击重试");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				});
		// Caching is turned off so every load, including a retry, goes to the network.
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			// The button label acts as the in-flight flag. While it shows the sending text, taps
			// are ignored, and empty input is ignored as well.
			if (!btnSend.getText().equals("发送中...")
					&& etContent.getText().toString() != null
					&& !"".equals(etContent.getText().toString())) {
				if (VFMoneyApplication.getInstance().mNetWorkUtils
						.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
					appendFeed();
					// Volley delivers responses on the main thread, so this label change always
					// happens before either callback resets it.
					btnSend.setText("发送中...");
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				} else {
					Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case R.id.tv_loading:
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the current input together with the inherited credentials. On success it mirrors the
	 * message locally, and on any failure it restores the button label so the guard in onClick
	 * allows another try.
	 */
	private void appendFeed() {
		String JSONDateUrl = "http://api.shop.example/Feedback/addfeedback.html";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				JSONDateUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("response=" + response);
						BaseResponse base = VFMoneyTools.getJsonDataToBean(
								response, BaseResponse.class);
						if (base.getStatus() == 0) {
							btnSend.setText("追加提问");
							FeedBackBean bean = new FeedBackBean();
							// Division binds tighter than string concatenation, so the time is
							// stored in whole seconds. For example, 12345678 ms becomes "12345".
							bean.setCreate_time(""
									+ System.currentTimeMillis()
									/ 1000);
							// The text is read here, before the input is cleared further down.
							// Reversing that order would append an empty message.
							bean.setContent(etContent.getText().toString());
							bean.setIsuseroradmin("1");
							// No successful load has happened yet, so the list and adapter are
							// created here. Otherwise the add below would hit a null list.
							if (beans == null) {
								beans = new ArrayList<FeedBackBean>();
								adapter = new ChatMsgViewAdapter(FeedBackActivity.this, beans);
								listChat.setAdapter(adapter);
							}
							beans.add(bean);
							adapter.notifyDataSetChanged();
							listChat.setSelection(listChat.getBottom());
							etContent.setText("");
							Toast.makeText(FeedBackActivity.this, "发送成功",
									Toast.LENGTH_SHORT).show();
						} else {
							// Resetting the label from the sending text re-enables the send guard
							// in onClick.
							btnSend.setText("发送");
							Toast.makeText(FeedBackActivity.this,
									base.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						btnSend.setText("发送");
						Toast.makeText(FeedBackActivity.this, "发送失败",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("content", etContent.getText().toString());
				params.put("imei", imei);
				params.put("token", token);
				params.put("member_id", memberId);
				return params;
			}
		};
		stringRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
	}

}
