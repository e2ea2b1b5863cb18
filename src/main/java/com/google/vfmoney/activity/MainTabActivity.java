package com.google.vfmoney.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.response.MessageUnreadResponse;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainTabActivity extends TabActivity {

	public static TabHost mTabHost;
	// 未读消息数量
	private TextView tvMessageCount;
	// 定时轮询服务器获取消息
	private Timer timer;
	protected SharedPreferences sp;
	protected String token;
	protected String imei;
	protected String member_id;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(VFMoneyApplication.getInstance().UN_READ_COUNT < 0){
					getMessageList();
				}else if(VFMoneyApplication.getInstance().UN_READ_COUNT > 0){
					tvMessageCount.setVisibility(View.VISIBLE);
					tvMessageCount.setText(VFMoneyApplication.getInstance().UN_READ_COUNT+"");
				}else{
					tvMessageCount.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintabs);
		
		initViews();
		initTabs();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (imei == null) {
			imei = "ANDROID";
		}
		initTimer();
	}
	
	private void initViews() {
		mTabHost = getTabHost();
	}

	private void initTabs() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View order_tab_view = inflater.inflate(R.layout.common_bottombar_tab_one, null);
		TabSpec order_tab = mTabHost.newTabSpec(HomeHtmlActivity.class.getName())
									.setIndicator(order_tab_view);
		order_tab.setContent(new Intent(this, HomeHtmlActivity.class));
		mTabHost.addTab(order_tab);
		
		View community_tab_view = inflater.inflate(R.layout.common_bottombar_tab_two, null);
		TabSpec community_tab = mTabHost.newTabSpec(ShopActivity.class.getName())
									.setIndicator(community_tab_view);
		community_tab.setContent(new Intent(this, ShopActivity.class));
		mTabHost.addTab(community_tab);
		
		View course_tab_view = inflater.inflate(R.layout.common_bottombar_tab_three, null);
		TabSpec course_tab = mTabHost.newTabSpec(FriendActivity.class.getName())
									.setIndicator(course_tab_view);
		course_tab.setContent(new Intent(this, FriendActivity.class));
		mTabHost.addTab(course_tab);
		
		View myhome_tab_view = inflater.inflate(R.layout.common_bottombar_tab_four, null);
		tvMessageCount = ((TextView)myhome_tab_view.findViewById(R.id.tv_message_count));
		TabSpec myhome_tab = mTabHost.newTabSpec(MyActivity.class.getName())
									 .setIndicator(myhome_tab_view);
		myhome_tab.setContent(new Intent(this, MyActivity.class));
		mTabHost.addTab(myhome_tab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	/**
	 * 获取未读消息数量
	 */
	private void getMessageList(){
		token = sp.getString("USER_TOKEN", "");
		if(!"".equals(token)){
			member_id = sp.getString("USER_ID", "");
			String JSONDateUrl = "http://app.example/Message/unread.html?member_id="+member_id+"&token="+token+"&imei="+imei;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, 
									JSONDateUrl, null, new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject arg0) {
					MessageUnreadResponse response = VFMoneyTools.getJsonObjectToBean(arg0, MessageUnreadResponse.class);
					if(response.getStatus() == 0){
						if(response.getCount().equals("0")){
							VFMoneyApplication.getInstance().UN_READ_COUNT = 0;
							tvMessageCount.setVisibility(View.GONE);
						}else{
							VFMoneyApplication.getInstance().UN_READ_COUNT = Integer.valueOf(response.getCount());
							tvMessageCount.setVisibility(View.VISIBLE);
							tvMessageCount.setText(response.getCount());
						}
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
	}
	
	/**
	 * 每隔10秒检查消息
	 */
	private void initTimer(){
		timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(timerTask, 1000L, 10 * 1000L);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
}
