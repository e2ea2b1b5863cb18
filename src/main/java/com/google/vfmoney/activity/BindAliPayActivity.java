/*
 * Links a payout account to the member in two steps: request an SMS code, then submit the account
 * and the code. The send button calls sendSmsCode. When it succeeds, initTimer starts a 60-second
 * countdown that locks the button. The submit button checks the account text and calls bindAliPay,
 * which posts the account and code. On status 0 it returns the account to the caller through
 * setResult. Both requests go through the application's shared Volley queue and share one dialog
 * field for their spinner. onDestroy stops any running countdown.
 */
package com.google.vfmoney.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.vfmoney.VFMoneyConstant;
import com.google.vfmoney.response.BaseResponse;
import com.google.vfmoney.response.BindAlipayResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BindAliPayActivity extends VFMoneyActivity {
    private Button btn_sendsmscode;
    private Button btn_submit;
    private EditText et_phonenumber;
    private EditText et_smscode;
    /**
     * Holds the spinner of the latest request and is replaced on each send or submit, so a
     * callback dismisses whichever dialog is current, not necessarily the one its own request
     * opened.
     */
    private ProgressDialog dialog = null;
    /**
     * Trimmed account text captured at submit; getParams and the success callback read it later,
     * so it must be set before bindAliPay runs.
     */
    private String alipay = null;
    private String smsCode = null;
    /**
     * Countdown for the resend button; it stays null until an SMS send first succeeds.
     */
    private Timer timer = null;
    private TextView tvPhoneNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_alipay);
        this.et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
        this.et_smscode = (EditText) findViewById(R.id.et_smscode);
        this.btn_submit = (Button) findViewById(R.id.btn_submit);
        this.btn_submit.setOnClickListener(this);
        this.btn_sendsmscode = (Button) findViewById(R.id.btn_sendsmscode);
        this.btn_sendsmscode.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        this.tvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        // This listener replaces the one set on tv_back above, so tapping back only finishes the
        // activity and never reaches onClick.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindAliPayActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_sendsmscode:
                // The SMS request is sent only when mNetWorkUtils reports a state other than NONE;
                // otherwise only a toast appears.
                if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                    sendSmsCode();
                    return;
                } else {
                    Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.btn_submit:
                // The account text is taken from et_phonenumber. A blank or whitespace-only value
                // is rejected after trimming, while the SMS code is not checked and may be posted
                // empty.
                this.alipay = this.et_phonenumber.getText().toString().trim();
                this.smsCode = this.et_smscode.getText().toString().trim();
                if (this.alipay == null) {
                    Toast.makeText(this, "支付宝帐号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if ("".equals(this.alipay)) {
                    Toast.makeText(this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                    bindAliPay();
                    return;
                } else {
                    Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Shows a progress dialog that ignores back presses and outside touches, so only the response
     * or error callback closes it. It then POSTs alipay_email and code as form fields, with token,
     * member_id and imei carried in the query string.
     */
    private void bindAliPay() {
        this.dialog = new ProgressDialog(this);
        this.dialog.setMessage("正在提交...");
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
        // With token "t1", memberId "42" and imei "ANDROID", this gives
        // API_BIND_ALIPAY?token=t1&member_id=42&imei=ANDROID.
        String JSONDateUrl = VFMoneyConstant.API_BIND_ALIPAY + "?token=" + this.token + "&member_id=" + this.memberId + "&imei=" + this.imei;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, JSONDateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("response=" + response);
                if (BindAliPayActivity.this.dialog != null && BindAliPayActivity.this.dialog.isShowing()) {
                    BindAliPayActivity.this.dialog.dismiss();
                }
                // The raw string body is parsed into BindAlipayResponse. Status 0 means success.
                // Any other status shows the server's msg and leaves the screen open for another
                // try.
                BindAlipayResponse base = VFMoneyTools.getJsonDataToBean(response, BindAlipayResponse.class);
                if (base.getStatus() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("ALIPAY", BindAliPayActivity.this.alipay);
                    // RESULT_OK with the ALIPAY extra hands the bound account back to the activity
                    // that started this one for a result.
                    BindAliPayActivity.this.setResult(RESULT_OK, intent);
                    BindAliPayActivity.this.finish();
                    return;
                }
                Toast.makeText(BindAliPayActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (BindAliPayActivity.this.dialog != null && BindAliPayActivity.this.dialog.isShowing()) {
                    BindAliPayActivity.this.dialog.dismiss();
                }
                // A transport failure closes the spinner and shows a toast suggesting a timeout,
                // whatever the actual VolleyError was.
                Toast.makeText(BindAliPayActivity.this, "连接服务器超时,请切换网络重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("alipay_email", BindAliPayActivity.this.alipay);
                params.put("code", BindAliPayActivity.this.smsCode);
                return params;
            }
        };
        // Caching is off so every bind attempt reaches the server.
        stringRequest.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(stringRequest);
    }

    private void sendSmsCode() {
        this.dialog = new ProgressDialog(this);
        this.dialog.setMessage("正在请求短信验证码...");
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.show();
        // The phone number comes from the PHONE_NUMBER preference, not from text typed on this
        // screen; if none was saved, phone is sent empty.
        String JSONDateUrl = VFMoneyConstant.API_SEND_SMS + "?phone=" + this.sp.getString("PHONE_NUMBER", "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, JSONDateUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("response=" + response);
                if (BindAliPayActivity.this.dialog != null && BindAliPayActivity.this.dialog.isShowing()) {
                    BindAliPayActivity.this.dialog.dismiss();
                }
                BaseResponse baseResponse = VFMoneyTools.getJsonObjectToBean(response, BaseResponse.class);
                // Status 0 confirms the code was sent and starts the resend countdown. Otherwise
                // the server's msg is shown and the button stays clickable.
                if (baseResponse.getStatus() == 0) {
                    Toast.makeText(BindAliPayActivity.this, "已发送到您手机，请注意查收", Toast.LENGTH_SHORT).show();
                    BindAliPayActivity.this.initTimer();
                    return;
                }
                Toast.makeText(BindAliPayActivity.this, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network error only closes the spinner; no toast is shown and the button stays
                // usable.
                System.out.println("对不起，有问题");
                if (BindAliPayActivity.this.dialog != null && BindAliPayActivity.this.dialog.isShowing()) {
                    BindAliPayActivity.this.dialog.dismiss();
                }
            }
        });
        jsonObjectRequest.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(jsonObjectRequest);
    }

    /**
     * Locks the send button and counts down from 60. A daemon Timer fires every second after a
     * one-second delay, decrements time and posts it in arg1 to a Handler. The Handler is created
     * on the main thread, since this runs from a Volley response, so the button is only touched
     * there. Tick k posts 60−k: ticks 1 to 59 show 59 down to 1, and the 60th tick carries 0,
     * which cancels the timer and restores the button.
     */
    private void initTimer() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 0) {
                    // Cancelling here stops further ticks, so no message with a negative count is
                    // ever posted.
                    BindAliPayActivity.this.timer.cancel();
                    BindAliPayActivity.this.btn_sendsmscode.setText("重新发送");
                    BindAliPayActivity.this.btn_sendsmscode.setClickable(true);
                    BindAliPayActivity.this.btn_sendsmscode.setTextColor(Color.BLACK);
                    return;
                }
                BindAliPayActivity.this.btn_sendsmscode.setText(msg.arg1 + "\"后重新发送");
            }
        };
        TimerTask timerTask = new TimerTask() {
            int time = 60;

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                this.time--;
                message.arg1 = this.time;
                handler.sendMessage(message);
            }
        };
        this.btn_sendsmscode.setClickable(false);
        // A daemon timer thread does not keep the process alive; its reference is kept so that
        // onDestroy and the zero tick can cancel it.
        this.timer = new Timer(true);
        this.timer.schedule(timerTask, 1000L, 1000L);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its thread no longer posts to the handler after the activity is
        // gone; timer is null if no code was ever sent.
        super.onDestroy();
        if (this.timer != null) {
            this.timer.cancel();
        }
    }
}
