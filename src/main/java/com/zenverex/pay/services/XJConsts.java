/*
 * Holds the server endpoints, each built by appending a fixed path to SERVER, plus the payment
 * plugin's app id and the SDK version sent with requests.
 */
package com.zenverex.pay.services;

public class XJConsts {

	// the game server's address, set by the system property xj.server
	public static final String SERVER = System.getProperty("xj.server", "https://gameapi.paysdk.example");

	/**
	 * Every url here is fixed when the class loads, so xj.server must be set before the class is
	 * first used.
	 */
	public static final String LOGIN_PHONE_PIN_URL = SERVER + "/userPlay/login_mobile";
	public static final String LOGIN_URL = SERVER + "/userPlay/login_sdk";
	
	public static final String ORDER_URL = SERVER + "/ipaynow/pay";
	
	public static final String GET_PIN_CODE_URL = SERVER + "/userPlay/get_mobile_code";

	public static final String REGISTER_URL = SERVER + "/userPlay/regist_sdk";
	
	public static final String VISITOR_URL = SERVER + "/userPlay/regist_visitor";
	
	public static final String FIND_PWD_URL = SERVER + "/userPlay/forget";
	
	public static final String PROTOCOL_URL = SERVER + "/index/duty";

	public static final String IPAYNOW_CALLBACK_URL = SERVER + "/callBack/ipaynowcallback";

	public static final String REFRESH_SESSION_URL = SERVER + "/userPlay/update_session";
	
	public static final String NOTIFY_SERVER_URL = SERVER + "/callBack/game_pay_status";
		
	public static final String IPAYNOW_APPID = "YOUR_IPAYNOW_APPID";
	
	/**
	 * Sent as sdkVer by XJUserApi with every user request.
	 */
	public static final String SDKVERSION = "1.0.0";
}
