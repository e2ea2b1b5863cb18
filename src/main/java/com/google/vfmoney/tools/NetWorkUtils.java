/*
 * Reports the current connection by asking ConnectivityManager on every call, so the answer
 * reflects any change since construction.
 */
package com.google.vfmoney.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具：每次联网前询问当前的连接
 */
public class NetWorkUtils {

	public enum NetWorkState {
		NONE, WIFI, MOBILE
	}

	private ConnectivityManager connectivityManager;

	public NetWorkUtils(Context context) {
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 当前连接状态，没有可用连接时为NONE
	 */
	public NetWorkState getConnectState() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as NONE. Any connected type
		// other than Wi-Fi is reported as MOBILE, not only cellular.
		if (info == null || !info.isConnected()) {
			return NetWorkState.NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetWorkState.WIFI;
		}
		return NetWorkState.MOBILE;
	}
}
