/*
 * Shows the member's cash-out history in a list. initView reads CASH_LOG_TYPE from the launching
 * intent and wires the back button. If a connection exists, it calls getCashLog, which fetches the
 * records in one page and hands them to CashLogListAdapter. layoutLoading together with tvLoading
 * serves as the loading indicator and also shows the empty-history and failure messages.
 */
package com.google.vfmoney.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.vfmoney.R;
import com.google.vfmoney.VFMoneyActivity;
import com.google.vfmoney.VFMoneyApplication;
import com.google.vfmoney.VFMoneyConstant;
import com.google.vfmoney.adapter.CashLogListAdapter;
import com.google.vfmoney.response.CashLogReponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import org.json.JSONObject;

public class CashLogActivity extends VFMoneyActivity {
    private CashLogListAdapter adapter = null;
    private LinearLayout layoutLoading = null;
    private TextView tvLoading = null;
    private ListView listCashLog = null;
    /**
     * The "0" default is overwritten in initView by the intent extra. If the caller set none, the
     * extra is null and the URL carries type=null through string concatenation.
     */
    private String CASH_LOG_TYPE = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_log);
        initView();
    }

    private void initView() {
        this.CASH_LOG_TYPE = getIntent().getStringExtra("CASH_LOG_TYPE");
        this.layoutLoading = (LinearLayout) findViewById(R.id.layout_loading);
        this.tvLoading = (TextView) findViewById(R.id.tv_loading);
        this.listCashLog = (ListView) findViewById(R.id.list_cash_log);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashLogActivity.this.finish();
            }
        });
        // Without a connection only a toast is shown and no request is made, so the list stays
        // empty.
        if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
            getCashLog();
        } else {
            Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
        }
    }

    private void getCashLog() {
        this.layoutLoading.setVisibility(View.VISIBLE);
        this.tvLoading.setText("加载中...");
        // Asks for page 1 with numPerPage=1000 and no later pages, so at most the first 1000
        // records are ever shown.
        String JSONDateUrl = VFMoneyConstant.API_CASH_LOG + "?member_id=" + this.memberId + "&token=" + this.token + "&numPerPage=1000&pageNum=1&type=" + this.CASH_LOG_TYPE;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response=" + response);
                CashLogReponse cashLogReponse = VFMoneyTools.getJsonObjectToBean(response, CashLogReponse.class);
                if (cashLogReponse.getStatus() == 0) {
                    // On status 0 the loader is hidden. If the list is null or empty, the loader
                    // is shown again with an empty-history message and no adapter is set.
                    CashLogActivity.this.layoutLoading.setVisibility(View.GONE);
                    if (cashLogReponse.getList() == null || cashLogReponse.getList().size() <= 0) {
                        CashLogActivity.this.tvLoading.setText("没有提现记录");
                        CashLogActivity.this.tvLoading.setClickable(true);
                        CashLogActivity.this.layoutLoading.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A new adapter is created from the returned list on each successful load.
                    CashLogActivity.this.adapter = new CashLogListAdapter(CashLogActivity.this, cashLogReponse.getList());
                    CashLogActivity.this.listCashLog.setAdapter(CashLogActivity.this.adapter);
                    return;
                }
                // A non-zero status puts failure text in the loading area and also shows the
                // server's msg in a long toast.
                CashLogActivity.this.tvLoading.setText("加载失败");
                CashLogActivity.this.tvLoading.setClickable(true);
                CashLogActivity.this.layoutLoading.setVisibility(View.VISIBLE);
                Toast.makeText(CashLogActivity.this, cashLogReponse.getMsg(), Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A transport error shows only the failure text in the loading area, with no
                // toast.
                CashLogActivity.this.tvLoading.setText("加载失败，请切换网络重试");
                CashLogActivity.this.tvLoading.setClickable(true);
                CashLogActivity.this.layoutLoading.setVisibility(View.VISIBLE);
            }
        });
        jsonObjectRequest.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
    }
}
