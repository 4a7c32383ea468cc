package com.zenverex.pay.services;

public class XJConsts {

	public static final String LOGIN_PHONE_PIN_URL = "https://gameapi.paysdk.example/userPlay/login_mobile";
	public static final String LOGIN_URL = "https://gameapi.paysdk.example/userPlay/login_sdk";
	
	public static final String ORDER_URL = "https://gameapi.paysdk.example/ipaynow/pay";
	
	public static final String GET_PIN_CODE_URL = "https://gameapi.paysdk.example/userPlay/get_mobile_code";

	public static final String REGISTER_URL = "https://gameapi.paysdk.example/userPlay/regist_sdk";
	
	public static final String VISITOR_URL = "https://gameapi.paysdk.example/userPlay/regist_visitor";
	
	public static final String FIND_PWD_URL = "https://gameapi.paysdk.example/userPlay/forget";
	
	public static final String PROTOCOL_URL = "https://gameapi.paysdk.example/index/duty";

	public static final String IPAYNOW_CALLBACK_URL = "https://gameapi.paysdk.example/callBack/ipaynowcallback";

	public static final String REFRESH_SESSION_URL = "https://gameapi.paysdk.example/userPlay/update_session";
	
	public static final String NOTIFY_SERVER_URL = "https://gameapi.paysdk.example/callBack/game_pay_status";
		
	public static final String IPAYNOW_APPID = "YOUR_IPAYNOW_APPID";
	
	public static final String SDKVERSION = "1.0.0";
}
