/*
 * Stand-in for Umeng's update-check client, which no package registry serves. An update-check
 * service can't be had here: this keeps the setting the app gives it, logs the check and never
 * reports an update. Only the members the app calls are here.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;

    /**
     * Unlike Umeng's agent, which asks its server, this only logs and never reports an update.
     */
    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update check for " + context.getPackageName()
                + " (wifi only: " + updateOnlyWifi + "): no update");
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }
}
