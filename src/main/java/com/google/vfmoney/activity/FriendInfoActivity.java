/*
 * Lists the user's first-, second- or third-degree friends, selected by the CMD int extra.
 * onCreate reads CMD and sets the title and reward text. If a network is reachable, getMyOffLine
 * requests one page of up to 1000 entries with type=cmd and binds them through a
 * FriendListAdapter. The loading layout also serves as the status area: it is hidden on success
 * with entries, and otherwise shows empty, failure or network-error text.
 */
package com.google.vfmoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.adapter.FriendListAdapter;
import com.google.vfmoney.response.FriendInfoResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import org.json.JSONObject;

/**
 * 模块：一度好友，二度好友，三度好友信息
 */
public class FriendInfoActivity extends VFMoneyActivity {

	private TextView tvTitle = null;
	private TextView tvLoading = null;
	private TextView tvExplain = null;
	private LinearLayout layoutLoading = null;
	/** 好友列表视图  */
	private ListView listFriendInfo = null;
	/** 好友列表适配器 */
	private FriendListAdapter adapter = null;
	/** 请求的一度好友，还是二度好友 还是三度好友 1,一度；2二度；3三度 */
	private int cmd = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_info);
		// CMD defaults to 0 when absent. 0 or any value other than 1–3 matches no case below, so
		// the title and explanation keep their layout text, and the request still sends type=0.
		cmd = getIntent().getIntExtra("CMD", 0);
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		listFriendInfo = (ListView) findViewById(R.id.list_friend_info);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvExplain = (TextView) findViewById(R.id.tv_explain);
		
		switch (cmd) {
		case 1:
			tvTitle.setText("一度好友");
			tvExplain.setText("一度好友每次成功省钱，你将获得10%奖励");
			break;
		case 2:
			tvTitle.setText("二度好友");
			tvExplain.setText("二度好友每次成功省钱，你将获得5%奖励");
			break;
		case 3:
			tvTitle.setText("三度好友");
			tvExplain.setText("三度好友每次成功省钱，你将获得5%奖励");
			break;
		}
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {finish();}
		});
		
		// Without a network no request is made; the user only sees a toast.
		if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) { // 网络可用时加载好友数据
			getMyOffLine();
		} else {
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取好友列表数据
	 */
	private void getMyOffLine() {
		layoutLoading.setVisibility(View.VISIBLE);
		tvLoading.setText("加载中...");
		// Only page 1 with numPerPage=1000 is requested, so at most 1000 friends are ever listed.
		String JSONDateUrl = "http://app.rebate.example/Lower/member.html?member_id=" + memberId + "&token=" + token
				+ "&numPerPage=1000&pageNum=1&type="+cmd;
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, JSONDateUrl, null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response="+response);
				FriendInfoResponse friendInfoResponse = VFMoneyTools.getJsonObjectToBean(
						response, FriendInfoResponse.class);
				// Status 0 means success. Any other status shows the server's msg in a toast along
				// with "加载失败".
				if (friendInfoResponse.getStatus() == 0) { // 返回成功
					layoutLoading.setVisibility(View.GONE);
					// A null list and an empty list both lead to the "no invited friends" prompt.
					if (friendInfoResponse.getList() != null&&friendInfoResponse.getList().size() > 0) {
						adapter = new FriendListAdapter(FriendInfoActivity.this,friendInfoResponse.getList());
						listFriendInfo.setAdapter(adapter);
					} else {				
						tvLoading.setText("您还没有邀请的好友，快去邀请吧");
						tvLoading.setClickable(true);
						layoutLoading.setVisibility(View.VISIBLE);
					}
				} else { // 返回失败
					tvLoading.setText("加载失败");
					tvLoading.setClickable(true);
					layoutLoading.setVisibility(View.VISIBLE);
					Toast.makeText(FriendInfoActivity.this, friendInfoResponse.getMsg(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Any Volley failure, such as a timeout, an HTTP error or an unparsable body,
				// shows the retry text.
				tvLoading.setText("加载失败，请切换网络重试");
				tvLoading.setClickable(true);
				layoutLoading.setVisibility(View.VISIBLE);
			}
		});
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}

}// end class
