/*
 * Reports whether the device has a usable network. Wi-Fi counts only when it is enabled and has a
 * non-zero address. Otherwise any available active network counts, whatever its type.
 */
package com.zenverex.pay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class XJNetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return isWiFiActive(context) || is3GAvailable(context);
	}
	
	public static boolean isWiFiActive(Context context) {
	    // Zero stands for no assigned address, and is also used when there is no connection info.
	    int ipAddress = 0;
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		if(wifiInfo == null){
			ipAddress = 0;
		} else {
			ipAddress = wifiInfo.getIpAddress();
		}

		return mWifiManager.isWifiEnabled() && ipAddress != 0;
	}

	public static boolean is3GAvailable(Context context) {
		ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connect == null) {
			return false;
		} else
		{
			NetworkInfo info = connect.getActiveNetworkInfo();
			// This accepts any active network, Wi-Fi included, not just mobile data.
			if (info != null && info.isAvailable()) {
				return true;
			}
		}
		return false;
	}
}
