/*
 * Collects device, locale, network and app facts as strings through Android system services, and
 * builds a device identifier that persists across runs. getUDID caches its id in a static field
 * and first tries a file on external storage through XJFileUtils. Failing that, it derives the id
 * from the secure ANDROID_ID setting or the telephony device id, or falls back to a random UUID,
 * and writes the result back to storage. The other methods are independent single lookups with no
 * shared state.
 */
package com.zenverex.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
	/**
	 * Process-wide cache of the id, null until getUDID first sets it.
	 */
	private static String udid = null;
	public static String getUDID(Context context){
		if(udid != null)
			return udid;
		// A stored value is returned exactly as read, with no hashing, so later runs reuse the id
		// that an earlier run wrote.
		udid = XJFileUtils.readSdCard(".device.data");
		if(udid != null)
			return udid;
		if (udid == null) {
			udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			// this ANDROID_ID value is shared by many devices, so it is not usable as an id
			if(udid == null || udid.equals("9774d56d682e549c")){
				// The telephony device id may also be null, which leads to the random branch
				// below.
				udid = getPhoneImei(context);
			}
		}
		if (udid == null) {
			udid = UUID.randomUUID().toString();
		}else{
			// nameUUIDFromBytes is deterministic, so the same source string always yields the same
			// 36-character id. The random branch gives a new id on every derivation, which is why
			// the write below matters. getBytes uses the platform default charset.
			udid = UUID.nameUUIDFromBytes(udid.getBytes()).toString();
		}
		
		// The write result is ignored. If storage is not mounted, the id lives only in the static
		// cache and is derived again in the next process.
		XJFileUtils.writeSdCard(".device.data", udid);
		
		return udid;
	}

	public static String getOS() {
		return "AM";
	}

	public static String getOSVersion() {

		return android.os.Build.VERSION.RELEASE;

	}

	public static String getDevice() {

		return android.os.Build.MODEL;

	}

	/**
	 * Width and height follow the display's current orientation, so one device can report
	 * 1080x1920 or 1920x1080.
	 */
	public static String getResolution(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		display.getMetrics(metrics);

		int width = metrics.widthPixels;

		int height = metrics.heightPixels;

		return width + "x" + height;

	}

	public static String getCarrier(Context context) {

		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);


		return manager.getNetworkOperatorName();
	}

	public static String getLocale() {

		Locale locale = Locale.getDefault();

		// Gives values such as "en_US". An empty country gives "en_".
		return locale.getLanguage() + "_" + locale.getCountry();

	}

	public static String getLanguage() {

		return Locale.getDefault().getLanguage();

	}

	public static String getCountry() {

		return Locale.getDefault().getCountry();

	}

	public static String getAppVersion(Context context) {

		// Stays "unknown" only when the package lookup throws. A found package can still have a
		// null versionName.
		String version = "unknown";

		try {

			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			version = info.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}

		return version;

	}

	public static String getMacAddress(Context mContext) {

		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();

		String mac = info.getMacAddress();
		// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". A null address gives
		// "".
		return mac == null ? "" : mac.replace(":", "");
	}

	public static String getCharset() {


		return System.getProperty("file.encoding");

	}
	
	public static String getPhone(Activity activity) {
		return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.getLine1Number();
	}

	public static String getPhoneImei(Context mContext) {
		return ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}
	
	public static String getSIMImsi(Context mContext) {
		return ((TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}

	public static boolean isInstallSim(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		// Only SIM_STATE_READY counts, so an absent, locked or PIN-required SIM gives false.
		if (simState == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		return false;
	}
}
