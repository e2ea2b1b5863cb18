/*
 * Stand-in for the JPush Android push client, which no package registry serves (the one that is
 * served is the server-side REST SDK). A push service can't be had here: this keeps the settings the
 * app gives it and opens no push connection. Only the members the app calls are here.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static boolean debugMode;
    private static Context context;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Unlike JPush, which starts its push service here, this only stores the context.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        if (debugMode) {
            Log.d("JPushInterface", "push stand-in initialised for " + context.getPackageName());
        }
    }
}
