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
import com.google.vfmoney.adapter.IncomeListAdapter;
import com.google.vfmoney.bean.IncomeBean;
import com.google.vfmoney.response.IncomeResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收入统计界面
 */
public class IncomeActivity extends VFMoneyActivity {

	private LinearLayout layoutLoading;
	private TextView tvLoading;
	private TextView tvBack;
	private ListView listIncome;
	private IncomeListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		listIncome = (ListView)findViewById(R.id.list_income);
		layoutLoading  = (LinearLayout)findViewById(R.id.layout_loading);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		tvLoading.setOnClickListener(this);
		tvBack = (TextView)findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		if(VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE){
			getIncome();
		}else{
			Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
		}
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IncomeActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_loading) {
			getIncome();
		}
	}

	/**
	 * 获取收入数据
	 */
	private void getIncome(){
		String JSONDateUrl = "http://app.example/Lower/income.html?token="+token+"&member_id="+memberId+"&imei="+imei;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, 
								JSONDateUrl, null, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject arg0) {
				System.out.println("response="+arg0);
				IncomeResponse response = VFMoneyTools.getJsonObjectToBean(arg0, IncomeResponse.class);
				if(response.getStatus() == 0){
					layoutLoading.setVisibility(View.GONE);
					List<IncomeBean> lists = new ArrayList<IncomeBean>();
					lists.add(response.getDay());
					lists.add(response.getMonth());
					lists.add(response.getTotal());
					adapter = new IncomeListAdapter(IncomeActivity.this, lists);
					listIncome.setAdapter(adapter);
				}else{
					layoutLoading.setVisibility(View.VISIBLE);
					Toast.makeText(IncomeActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				tvLoading.setText("加载失败");
				tvLoading.setClickable(true);
				layoutLoading.setVisibility(View.VISIBLE);
			}
		});
		jsonObjectRequest.setShouldCache(false);
		VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
	}
}
