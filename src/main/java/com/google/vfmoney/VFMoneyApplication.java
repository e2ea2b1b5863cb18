/*
 * Sets up the process once. On creation it stores itself as the static instance, creates the
 * shared Volley request queue, the network-state helper and AllianceCache, then starts JPush.
 * Activities reach requestQueue and mNetWorkUtils through getInstance(), which returns null until
 * onCreate has run.
 */
package com.google.vfmoney;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.vfmoney.tools.AllianceCache;
import com.google.vfmoney.tools.NetWorkUtils;

public class VFMoneyApplication extends Application {
    public static VFMoneyApplication instance;
    public int UN_READ_COUNT = -1;
    public NetWorkUtils mNetWorkUtils;
    public RequestQueue requestQueue = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        this.mNetWorkUtils = new NetWorkUtils(this);
        AllianceCache.getInstance().initilize(this);
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    public static VFMoneyApplication getInstance() {
        return instance;
    }
}
