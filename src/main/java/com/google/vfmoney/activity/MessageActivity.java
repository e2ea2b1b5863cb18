package com.google.vfmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.google.vfmoney.adapter.MessageListAdapter;
import com.google.vfmoney.bean.MessageBean;
import com.google.vfmoney.response.MessageResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息列表界面
 */
public class MessageActivity extends VFMoneyActivity {

	private LinearLayout layoutLoading;
	private TextView tvLoading;
	private TextView tvBack;
	private List<MessageBean> messages = null;
	private ListView listMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		listMessage = (ListView)findViewById(R.id.list_message);
		layoutLoading  = (LinearLayout)findViewById(R.id.layout_loading);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		tvBack = (TextView)findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		if(VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE){
			getMessageList();
		}else{
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
		listMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent =new Intent(MessageActivity.this, MessageInfoActivity.class);
				if(messages.get(position).getRead_status().equals("1")){
					// 消息已经读取过了
					intent.putExtra("MESSAGE_IS_READ", true);
				}else{
					intent.putExtra("MESSAGE_IS_READ", false);
				}
				intent.putExtra("MESSAGE_ID", messages.get(position).getId());
				messages.get(position).setRead_status("1"); // 打开即已读，再次打开不再减少未读数
				startActivity(intent);
			}
		});
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_loading) {
			getMessageList();
		}
	}

	/**
	 * 获取消息列表
	 */
	private void getMessageList(){
		String JSONDateUrl = "http://app.example/Message/index.html?member_id="+memberId+"&numPerPage=100&pageNum=1&token="+token+"&imei="+imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, 
								JSONDateUrl, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject arg0) {
				System.out.println("response="+arg0);
				MessageResponse response = VFMoneyTools.getJsonObjectToBean(arg0, MessageResponse.class);
				if(response.getStatus() == 0){
					if(response.getList().size()>0){
						messages = response.getList();
						MessageListAdapter adapter = new MessageListAdapter(MessageActivity.this,response.getList());
						listMessage.setAdapter(adapter);
						layoutLoading.setVisibility(View.GONE);
					}else{
						layoutLoading.setVisibility(View.VISIBLE);
						tvLoading.setText("当前无消息");
					}
				}else{
					Toast.makeText(MessageActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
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
