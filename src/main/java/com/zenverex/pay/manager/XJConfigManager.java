/*
 * Holds the SDK's process-wide settings in static fields, and reads and writes login flags in the
 * private "Login" preferences. init sets the app id and pay callback url once per process, reads
 * the channel id from a classpath properties resource and clears any stored login session. isInit
 * reports whether that has happened. Each setter commits its single key at once, and each getter
 * falls back to a default when the key was never written.
 */
package com.zenverex.pay.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenverex.pay.XJLoginCallback;
import com.zenverex.pay.XJPayCallback;

import java.io.InputStream;
import java.util.Properties;

public class XJConfigManager {

	/**
	 * Set only at the end of a completed init, so an early return for empty arguments leaves a
	 * later call free to try again.
	 */
	private static boolean initialized = false;
	
	private static String appId = "";
	
	private static String channelId = "";
	
	private static String payCallbackUrl = "";
	
	/**
	 * Assigned from outside this class; init leaves both callbacks untouched.
	 */
	public static XJLoginCallback loginCallback = null;
	
	public static XJPayCallback payCallback = null;
	
	// init config
	public static void init(Context context, String appid, String payCallback){
		// Empty or null values return before the initialized check, so bad arguments never mark
		// the SDK as initialized.
		if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(payCallback)) {
			return;
		}
		if(initialized) return;		
		appId = appid;
		payCallbackUrl = payCallback;
		// load properties
		InputStream inputStream = context.getClass().getResourceAsStream("/META-INF/xjch.properties");
		if(inputStream != null) {
			try {
				Properties p = new Properties();
				p.load(inputStream);
				// A file without a CHANNELID entry also leaves the channel id as "".
				channelId = p.getProperty("CHANNELID", "");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("XJConfig", "read channel id error");
			} finally {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The first successful init in each process wipes the stored session, so a session is
		// never reused across an app restart.
		setLoginSession(context, "");
		initialized = true;
	}
	
	public static boolean isInit(){
		return initialized;
	}
	
	public static String getAppId(){
		return appId;
	}
	
	public static String getChannelId() {
		return channelId;
	}
	
	public static String getPayCallback(){
		return payCallbackUrl;
	}
	
	public static String getLoginSession(Context context) {
		return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("loginSession", "");
	}
	
	public static void setLoginSession(Context context, String loginSession) {
		SharedPreferences.Editor e = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
		e.putString("loginSession", loginSession);
		// commit writes synchronously before returning, like every setter below.
		e.commit();
	}
	
	public static String getLoginName(Context context) {
		return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("loginName", "");
	}
	
	public static void setLoginName(Context context, String loginName) {
		SharedPreferences.Editor e = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
		e.putString("loginName", loginName);
		e.commit();
	}
	
	public static boolean isAutoLogin(Context context) {
		// Defaults to true, so auto-login stays on until setIsAutoLogin(context, false) is stored.
		return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("autoLogin", true);
	}
	
	public static void setIsAutoLogin(Context context, boolean autoLogin) {
		SharedPreferences.Editor e = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
		e.putBoolean("autoLogin", autoLogin);
		e.commit();
	}
	
	public static boolean isFirstBoot(Context context) {
		// Also defaults to true; it reads false only after setIsFirstBoot(context, false).
		return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getBoolean("firstBoot", true);
	}
	
	public static void setIsFirstBoot(Context context, boolean firstBoot) {
		SharedPreferences.Editor e = context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit();
		e.putBoolean("firstBoot", firstBoot);
		e.commit();
	}
}
