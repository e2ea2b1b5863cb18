package com.google.vfmoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.response.MessageInfoResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 消息详情
 */
public class MessageInfoActivity extends VFMoneyActivity {

	private LinearLayout layoutLoading;
	private TextView tvLoading;
	private TextView tvTitle;
	private TextView tvContent;
	private TextView tvUrl;
	private TextView tvTime;
	private String messageID = "-1";
	private boolean MESSAGE_IS_READ = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_info);
		messageID = getIntent().getStringExtra("MESSAGE_ID");
		MESSAGE_IS_READ = getIntent().getBooleanExtra("MESSAGE_IS_READ", false);
		layoutLoading  = (LinearLayout)findViewById(R.id.layout_loading);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageInfoActivity.this.finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.message_title);
		tvContent = (TextView)findViewById(R.id.message_content);
		tvUrl = (TextView)findViewById(R.id.message_url);
		tvTime = (TextView)findViewById(R.id.message_time);
		if(VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE){
			getMessageInfo();
		}else{
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_loading) {
			getMessageInfo();
		}
	}

	/**
	 * 获取消息详情
	 */
	private void getMessageInfo(){
		String JSONDateUrl = "http://app.example/Message/info.html?member_id="+memberId+"&token="+token+"&imei="+imei+"&id="+messageID;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, 
								JSONDateUrl, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject arg0) {
				System.out.println("response="+arg0);
				MessageInfoResponse response = VFMoneyTools.getJsonObjectToBean(arg0, MessageInfoResponse.class);
				if(response.getStatus() == 0){
					layoutLoading.setVisibility(View.GONE);
					tvTitle.setText(response.getMessage().getTitle());
					tvContent.setText(response.getMessage().getContent());
					if(response.getMessage().getUrl() == null|| response.getMessage().getUrl().equals("")){
						tvUrl.setVisibility(View.GONE);
					}else{
						tvUrl.setText(response.getMessage().getUrl());
					}
					
					SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
					String startTime = sdr.format(new Date(Long.valueOf(response.getMessage().getCreate_time())* 1000L));
					tvTime.setText(startTime);
					
					if(!MESSAGE_IS_READ){
						VFMoneyApplication.getInstance().UN_READ_COUNT--;
					}
				}else{
					layoutLoading.setVisibility(View.VISIBLE);
					tvLoading.setText(response.getMsg());
					Toast.makeText(MessageInfoActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				tvLoading.setText("加载失败.点击重试");
				tvLoading.setClickable(true);
				layoutLoading.setVisibility(View.VISIBLE);
			}
		});
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}
}
