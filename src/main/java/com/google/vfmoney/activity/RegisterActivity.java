/*
 * Runs a two-step sign-up on one screen: send an SMS code to a phone number, register with that
 * number and code, then set a password. The submit button's label holds the current step, so
 * onClick chooses between registering and setting a password by reading that label. A successful
 * registration hides the phone and code fields, shows the password field, and relabels the button.
 * Each step stores the phone number, token and member id in the inherited SharedPreferences. After
 * an SMS code is sent, a Timer drives a 30-second countdown on the send button through a Handler
 * until the button can send again.
 */
package com.google.vfmoney.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.google.vfmoney.response.BaseResponse;
import com.google.vfmoney.response.LoginResponse;
import com.google.vfmoney.tools.NetWorkUtils;
import com.google.vfmoney.tools.VFMoneyTools;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册/设置密码界面
 */
public class RegisterActivity extends VFMoneyActivity{

    private FrameLayout codeLayout;
    private Button btnSendsmscode;
    private Button btnSubmit;
    private EditText etPhonenumber;
    private EditText etPassword;
    private EditText etSmsCode;
    private TextView tvTitle;
    private TextView tvTips;
    private TextView tvGoToLogin;

    private String phoneNumber;
    private String smsCode;
    private String passWord;
    /**
     * Created only by initTimer after a code is sent, cancelled when the countdown ends, and
     * cancelled again in onDestroy so it stops posting to a closed screen.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_register);
        // 手机号
        etPhonenumber = (EditText) findViewById(R.id.et_phonenumber);
        // 密码
        etPassword = (EditText) findViewById(R.id.et_password);
        // 短信验证码
        etSmsCode = (EditText) findViewById(R.id.et_smscode);
        // 发送验证码按钮
        btnSendsmscode = (Button) findViewById(R.id.btn_sendsmscode);
        // The activity itself handles these clicks through its overridden onClick, which calls the
        // base class handler first.
        btnSendsmscode.setOnClickListener(this);
        // 注册、设置密码按钮
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        codeLayout = (FrameLayout) findViewById(R.id.code_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvGoToLogin = (TextView) findViewById(R.id.tv_goto_login);
        tvGoToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // 发送验证码
            case R.id.btn_sendsmscode:
                // Trimmed input shorter than 11 characters is rejected; longer input is accepted.
                phoneNumber = etPhonenumber.getText().toString().trim();
                if(phoneNumber == null){
                    Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(phoneNumber)){
                    Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(phoneNumber.length() < 11){
                    Toast.makeText(this,"手机号码不能小于11位",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label doubles as a lock. Only the idle text lets a request start, so taps
                // while "sending" or during the countdown do nothing.
                if (btnSendsmscode.getText().toString().trim().equals("发送验证码")) {
                    if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                        // This label blocks further sends until sendSmsCode's callbacks restore
                        // the idle text.
                        btnSendsmscode.setText("发送中...");
                        sendSmsCode();
                    } else {
                        Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // 注册、设置密码
            case R.id.btn_submit:
                // The same button registers when labelled "注册" and sets the password once
                // registerSystem has relabelled it "设置密码".
                String command = btnSubmit.getText().toString().trim();
                if(command.equals("注册")){
                    phoneNumber = etPhonenumber.getText().toString().trim();
                    smsCode = etSmsCode.getText().toString().trim();
                    if(phoneNumber == null || smsCode == null){
                        Toast.makeText(this,"注册数据不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if("".equals(phoneNumber)){
                        Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(phoneNumber.length() < 11){
                        Toast.makeText(this,"手机号码不能小于11位",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if("".equals(smsCode)){
                        Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only a minimum length of 6 is enforced here.
                    if(smsCode.length() < 6){
                        Toast.makeText(this,"验证码必须时6位纯数字",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (VFMoneyApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE) {
                        // The in-progress label matches neither branch, so repeated taps are
                        // ignored until the response handler resets it.
                        btnSubmit.setText("注册中......");
                        registerSystem();
                    } else {
                        Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();
                    }
                }else if(command.equals("设置密码")){
                    passWord = etPassword.getText().toString().trim();
                    if(passWord == null || "".equals(passWord)){
                        Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(passWord.length() < 6){
                        Toast.makeText(this,"密码长度不能低于6位",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Relies on phoneNumber and the token saved by a successful registerSystem,
                    // because setPass sends both.
                    setPass();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer stays null if no code was ever sent successfully.
        if (timer != null) {
            timer.cancel();// 取消倒计时
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        String JSONDateUrl;
        // The phone number is appended to the query string as typed, after trimming.
        JSONDateUrl = "http://app.rebate.example/Login/send_sms.html?phone="+phoneNumber;
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, JSONDateUrl, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The idle label is restored on every response. On success, initTimer then
                        // replaces it with countdown text from the first tick one second later.
                        btnSendsmscode.setText("发送验证码");
                        System.out.println("response="+jsonObject);
                        BaseResponse loginResponse = VFMoneyTools.getJsonObjectToBean(jsonObject, BaseResponse.class);

                        if(loginResponse.getStatus() == 0){
                            Toast.makeText(RegisterActivity.this,"已发送到您"+phoneNumber+"手机号，请注意查收",Toast.LENGTH_SHORT).show();
                            initTimer();
                        }else{
                            Toast.makeText(RegisterActivity.this, loginResponse.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnSendsmscode.setText("发送验证码");
                        Toast.makeText(RegisterActivity.this,"链接服务器失败，请检查网络重试！",Toast.LENGTH_SHORT).show();
                    }
                });
        request.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(request);
    }

    /**
     * 注册系统账号
     */
    private void registerSystem() {

        String JSONDateUrl;
        JSONDateUrl = "http://app.rebate.example/Login/register.html";
        StringRequest request = new StringRequest(Method.POST,JSONDateUrl,
                new Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        System.out.println("response="+json);
                        LoginResponse loginResponse = VFMoneyTools.getJsonDataToBean(json, LoginResponse.class);
                        // Status 0 moves the screen to the password step. It hides the
                        // registration widgets, shows the password field and relabels the submit
                        // button.
                        if(loginResponse.getStatus() == 0){
                            btnSubmit.setText("设置密码");
                            Toast.makeText(RegisterActivity.this,"注册成功，设置一个好记的密码吧！",Toast.LENGTH_SHORT).show();
                            etPhonenumber.setVisibility(View.GONE);
                            codeLayout.setVisibility(View.GONE);
                            tvGoToLogin.setVisibility(View.GONE);
                            tvTips.setVisibility(View.VISIBLE);
                            tvTitle.setText("恭喜注册成功");
                            etPassword.setVisibility(View.VISIBLE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("PHONE_NUMBER",phoneNumber);
                            // The returned token is kept in the inherited field because setPass's
                            // getParams sends it.
                            token = loginResponse.getToken();
                            editor.putString("USER_TOKEN",loginResponse.getToken());
                            editor.putString("USER_ID",loginResponse.getMember_id());
                            // commit writes synchronously, so the values are stored before the
                            // user can reach the password step.
                            editor.commit();
                        }else{
                            // Restoring the label lets the user retry registration with the same
                            // or corrected input.
                            btnSubmit.setText("注册");
                            Toast.makeText(RegisterActivity.this, loginResponse.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnSubmit.setText("注册");
                        Toast.makeText(RegisterActivity.this,"连接服务器失败，请检查网络再试",Toast.LENGTH_SHORT).show();

                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phoneNumber);
                map.put("code", smsCode);
                // The device IMEI is sent both as client_id and as imei, with a fixed device value
                // of "2".
                map.put("client_id",imei);
                map.put("device","2");
                map.put("imei",imei);
                return map;
            }

        };
        request.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(request);
    }

    /**
     * 设置密码
     */
    private void setPass() {
        String JSONDateUrl;
        JSONDateUrl = "http://app.rebate.example/Login/setPass.html";
        StringRequest request = new StringRequest(Method.POST,JSONDateUrl,
                new Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        System.out.println("response="+json);
                        // The label is reset before parsing, so it is restored whatever the status
                        // is.
                        btnSubmit.setText("设置密码");
                        LoginResponse loginResponse = VFMoneyTools.getJsonDataToBean(json, LoginResponse.class);
                        if(loginResponse.getStatus() == 0){
                            Toast.makeText(RegisterActivity.this,"设置成功！快去购物返利吧！",Toast.LENGTH_SHORT).show();
                            // The stored phone, token and member id are overwritten with the
                            // values returned by this call, which may differ from those saved at
                            // registration.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("PHONE_NUMBER",phoneNumber);
                            editor.putString("USER_TOKEN",loginResponse.getToken());
                            editor.putString("USER_ID",loginResponse.getMember_id());
                            editor.commit();
                            // Closing the screen only on success leaves the password step open for
                            // another try after a failure.
                            finish();
                        }else{
                            Toast.makeText(RegisterActivity.this, loginResponse.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnSubmit.setText("设置密码");
                        Toast.makeText(RegisterActivity.this,"连接服务器失败，请检查网络再试",Toast.LENGTH_SHORT).show();

                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phoneNumber);
                map.put("token",token);
                map.put("password",passWord);
                return map;
            }

        };
        request.setShouldCache(false);
        VFMoneyApplication.getInstance().requestQueue.add(request);
    }


    /**
     * 获取验证码计时器
     */
    private void initTimer() {
        // The Handler is built on the thread that calls initTimer, which is Volley's main-thread
        // response callback, so handleMessage can update the button safely. The TimerTask runs on
        // the Timer's own thread and only posts messages.
        Handler handler = new Handler(){
            @Override
            public void handleMessage (Message msg) {
                super.handleMessage(msg);
                // Reaching zero, or going below it, stops the timer and restores the idle label,
                // which reopens the send branch in onClick.
                if (msg.arg1 == 0) {// 当值为0
                    timer.cancel();
                    btnSendsmscode.setText("发送验证码");
                    btnSendsmscode.setClickable(true);
                }else if(msg.arg1 < 0){
                    timer.cancel();
                    btnSendsmscode.setText("发送验证码");
                    btnSendsmscode.setClickable(true);
                }
                else {
                    // While time remains, the label shows the seconds left, for example 29 after
                    // the first tick.
                    btnSendsmscode.setText(msg.arg1 + "\"后重新发送");
                }
            }
        };
        TimerTask timerTask = new TimerTask() {
            // Counts down from 30 with a pre-decrement: the first tick, at 1 second, sends 29, and
            // the 30th tick, at 30 seconds, sends 0 and ends the countdown.
            int time = 30;//倒计时
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = --time;// 把剩余时间传递到msg中
                handler.sendMessage(msg);
            }
        };
        // The Timer runs as a daemon, so it does not keep the process alive. It starts after a
        // 1000 ms delay and then repeats every 1000 ms.
        timer = new Timer(true);
        timer.schedule(timerTask, 1000, 1000);// 每秒钟发送一条消息到handler
    }

}
