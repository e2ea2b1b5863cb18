/*
 * Shows the signed-in member's order history and lets them submit an order number to the server.
 * onCreate reads two Intent extras (whether the orders are Taobao ones and a mall type), then
 * initView binds the views and, if the device has a network connection, sends one Volley request.
 * That request goes to the Taobao order endpoint or to the other-mall endpoint, and its parsed
 * list is wrapped in an OrderLogListAdapter. The submit button posts the typed order number and
 * closes the screen when the server answers with status 0. All server calls put the inherited
 * memberId, token and imei values into the URL.
 */
package com.google.vfmoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.adapter.OrderLogListAdapter;
import com.google.vfmoney.response.BaseResponse;
import com.google.vfmoney.response.OrderResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单记录
 */
public class OrderLogActivity extends VFMoneyActivity {

    private LinearLayout taobaoLayout;
    private TextView tvLoading;
    private LinearLayout layoutLoading;

    private EditText etOrderNum;
    private ListView listOrderLog;
    /**
     * Replaced by a new adapter on every successful list response rather than updated in place.
     */
    private OrderLogListAdapter adapter=null;

    // 是否淘宝订单
    private boolean IS_TAOBAO_ORDER_LOG = true;
    /**
     * Set from the MALLTYPE extra and later joined, unencoded, into the other-mall request URL.
     */
    private String malltype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_log);

        taobaoLayout = (LinearLayout) findViewById(R.id.layout_taobao);
        // A missing extra counts as a Taobao order log, so the Taobao layout is shown by default.
        IS_TAOBAO_ORDER_LOG = getIntent().getBooleanExtra("IS_TAOBAO_ORDER",true);
        if (IS_TAOBAO_ORDER_LOG) {
            taobaoLayout.setVisibility(View.VISIBLE);
        } else {
            taobaoLayout.setVisibility(View.GONE);
        }

        // Must be assigned before initView, because initView may start getOtherShopOrderLog at
        // once and that method reads malltype.
        this.malltype = getIntent().getStringExtra("MALLTYPE");
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        tvLoading = (TextView) findViewById(R.id.tv_loading);
        listOrderLog = (ListView) findViewById(R.id.list_order_log);

        etOrderNum = (EditText) findViewById(R.id.et_order_num);
        listOrderLog = (ListView) findViewById(R.id.list_order_log);

        // With no connection no request is sent, so the list stays empty and only the toast
        // explains why.
        if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
            if(IS_TAOBAO_ORDER_LOG) {
                getTBOrderLog();
            }else {
                getOtherShopOrderLog();
            }
        }else{
            Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
        }

        //提交按钮
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderNum = etOrderNum.getText().toString();
                // A blank field is ignored without any message; the text is not trimmed, so input
                // made only of spaces is still submitted.
                if(orderNum == null || orderNum.equals("")){
                    return;
                }
                submitOrderNum();
            }
        });

        // 返回按钮
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 提交订单号
     */
    private void submitOrderNum() {
        String JSONDateUrl;
        // Identity goes in the query string, while the POST body carries only the order number
        // built in getParams.
        JSONDateUrl = "http://app.rebate.example/Order/getOrder.html?member_id=" + memberId + "&token=" + token + "&imei=" + imei;
        StringRequest request = new StringRequest(Method.POST,JSONDateUrl,
                new Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        System.out.println("response="+json);
                        BaseResponse orderResponse = VFMoneyTools.getJsonDataToBean(json, BaseResponse.class);
                        // Status 0 is treated as success, and the screen closes; any other status
                        // shows the server's message and keeps the screen open.
                        if(orderResponse.getStatus() == 0){
                            Toast.makeText(OrderLogActivity.this, "提交成功",Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(OrderLogActivity.this, orderResponse.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(OrderLogActivity.this, "连接服务器失败，请检查网络再试",Toast.LENGTH_SHORT).show();

                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the field is read
                // again at send time rather than at the moment of the click.
                map.put("orderid", etOrderNum.getText().toString());
                return map;
            }
        };
        // Caching is turned off so each visit fetches a fresh response instead of a stored one.
        request.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(request);
    }

    /**
     * 查询淘宝订单记录
     */
    private void getTBOrderLog() {
        String JSONDateUrl;
        JSONDateUrl = "http://app.rebate.example/Order/tborder.html?member_id=" + memberId + "&token=" + token + "&imei=" + imei;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, JSONDateUrl, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("response="+jsonObject);

                        OrderResponse orderResponse = VFMoneyTools.getJsonObjectToBean(jsonObject, OrderResponse.class);
                        // A success response with a null list leaves the list blank and shows no
                        // message on this path.
                        if(orderResponse.getStatus() == 0){
                            if(orderResponse.getList() != null){
                                // IS_TAOBAO_ORDER_LOG is always true here, because only the Taobao
                                // branch of initView calls this method.
                                adapter = new OrderLogListAdapter(OrderLogActivity.this,orderResponse.getList(),IS_TAOBAO_ORDER_LOG);
                                listOrderLog.setAdapter(adapter);
                            }
                        }else{
                            Toast.makeText(OrderLogActivity.this, orderResponse.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or parse failure is shown with the same "no records" text as
                        // an empty result.
                        layoutLoading.setVisibility(View.VISIBLE);
                        tvLoading.setText("没有相关订单纪录");
                    }
                });
        request.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(request);
    }

    /**
     * 查询其他购物网站订单记录
     */
    private void getOtherShopOrderLog() {
        String JSONDateUrl;
        // The type parameter is fixed at 2 and the mall type comes from the Intent extra, so one
        // endpoint serves every non-Taobao mall.
        JSONDateUrl = "http://app.rebate.example/Order/index.html?member_id=" + memberId + "&token=" + token + "&imei=" + imei+"&type=2&malltype="+malltype;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, JSONDateUrl, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        System.out.println("response="+jsonObject);
                        OrderResponse orderResponse = VFMoneyTools.getJsonObjectToBean(jsonObject, OrderResponse.class);
                        if(orderResponse.getStatus() == 0){
                            if(orderResponse.getList() != null){
                                // The adapter is always told these are not Taobao orders.
                                adapter = new OrderLogListAdapter(OrderLogActivity.this,orderResponse.getList(), false);
                                listOrderLog.setAdapter(adapter);
                            }else{
                                // Unlike the Taobao path, a success with no list shows the "no
                                // records" message.
                                layoutLoading.setVisibility(View.VISIBLE);
                                tvLoading.setText("没有相关订单纪录");
                            }
                        }else{
                            Toast.makeText(OrderLogActivity.this, orderResponse.getMsg(),Toast.LENGTH_SHORT).show();
                            // A failure status shows both the server message and the "no records"
                            // text.
                            layoutLoading.setVisibility(View.VISIBLE);
                            tvLoading.setText("没有相关订单纪录");
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        layoutLoading.setVisibility(View.VISIBLE);
                        tvLoading.setText("没有相关订单纪录");
                    }
                });
        request.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(request);
    }

}
