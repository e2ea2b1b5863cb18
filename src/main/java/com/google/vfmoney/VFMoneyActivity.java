/*
 * Base activity for the screens below: it hides the title bar, loads the saved login token and
 * member id from the default shared preferences, and reads the device id into imei, using
 * "ANDROID" when none is reported. Subclasses put token, memberId and imei into request URLs.
 * onResume rereads token and memberId, so values saved by another screen are picked up on return.
 */
package com.google.vfmoney;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;

public class VFMoneyActivity extends Activity implements View.OnClickListener {
    protected String imei;
    protected String memberId;
    protected TelephonyManager tm;
    protected String token;
    protected long time_stamp = 0;
    protected SharedPreferences sp = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, and subclasses call
        // setContentView only after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.sp = PreferenceManager.getDefaultSharedPreferences(this);
        this.token = this.sp.getString(VFMoneyConstant.USER_TOKEN, "");
        this.memberId = this.sp.getString(VFMoneyConstant.USER_ID, "");
        this.tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        this.imei = this.tm.getDeviceId();
        if (this.imei == null) {
            this.imei = "ANDROID";
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        token = sp.getString(VFMoneyConstant.USER_TOKEN, "");
        memberId = sp.getString(VFMoneyConstant.USER_ID, "");
    }
}
