/*
 * Validates login fields, phone numbers, emails, passwords and user names with regexes, and builds
 * signed request parameters. getRequestParam computes the sign from the same map through
 * getSignStr and then copies every entry plus the sign into RequestParams. getSignStr sorts the
 * parameters by key, joins the non-empty ones and hashes them with the app key through Md5Util.
 */
package com.zenverex.pay.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.TreeMap;

public class XJStringUtil {	
	
	/**
	 * Each of the three patterns matches 11 digits starting with 1 followed by one of the listed
	 * two-digit prefixes.
	 */
	public static String cmcc="^1(3[4-9]|5[012789]|8[78])\\d{8}$";
	public static String cucc="^1(3[0-2]|5[56]|8[56])\\d{8}$";
	public static String cnc="^1([35]3|8[09])\\d{8}$";
	
	public static boolean verificationUserInfo(Context context,String userName,String password) {
		// Only emptiness is checked. An empty user name or password shows a toast and returns
		// false.
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			GeneraryUsing.showToast(context, ResourceUtil.getString(context, "R.string.xj_login_invalid_user_pass"));
			return false;
		}
		
		return true;
	}
	
	public static boolean isMobileNumber(String string) {
		int check = 0;
		// A null string throws NullPointerException here.
		if ( 11 == string.length() ) 
		{
			if (string.matches(cmcc)) 
			{
				check =  1;
			} else if (string.matches(cucc)) 
			{
				check =  2;
			} else if (string.matches(cnc)) 
			{
				check =  3;
			} else if ( string.matches("^[0-9]*[1-9][0-9]*$") ) 
			{
				check =  4;
			} else 
			{
				check =  5;
			}
		} 
		else 
		{
			check = 6;
		}
		// The check values 1 to 4 all pass, so any 11-digit string with a non-zero digit is
		// accepted. For example, "12345678901" matches no prefix pattern but reaches 4 and returns
		// true, while "abcdefghijk" reaches 5 and returns false.
		return check == 5 || check == 6 ? false : true;
	}
	
	
	public static boolean isEmail(String string) {
		return TextUtils.isEmpty(string) ? false : string.matches("^\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }
	
	/**
	 * Accepts 6 to 20 letters, digits or underscores.
	 */
	public static boolean isValidPassword(String string) {
		String regEx_password = "^[a-zA-Z0-9_]{6,20}$";
		return TextUtils.isEmpty(string) ? false : string.matches(regEx_password);
	}
	
	public static boolean isValidUserName(String string) {
		String regEx_user = "^[a-zA-Z0-9]{6,20}$";
		
		if(TextUtils.isEmpty(string))
			return false;
		
		// Underscores are rejected here, and so are all-digit names: "abc123" passes, while
		// "123456" and "ab_cdef" fail.
		if(!string.matches(regEx_user) || string.matches("^\\d+$"))
			return false;
		
		return true;
	}
	
	public static Map<String,Object> getSortedMap(Map<String,Object> map) {
		return new TreeMap<String,Object>(map);
	}
	
	// md5 of the non-empty params sorted by key, joined as k=v&..., followed by "&" and the key
	public static String getSignStr(Map<String,Object> map,String appkey) {
		String str="";
		if(map.size() > 0) {
			for(Map.Entry<String, Object> m:getSortedMap(map).entrySet()) {
				// Null values and values whose toString is empty are left out of the signed
				// string, though getRequestParam still sends them.
				if(m.getValue() != null && m.getValue().toString().length() != 0) {
					str=str.length() == 0 ? m.getKey() + "=" + m.getValue() : str + "&" + m.getKey() + "=" + m.getValue();
				}
			}
		}
		
		// For {b=2, a=1, c=""} with key K, this hashes "a=1&b=2&K". An empty map, or one with only
		// empty values, hashes K alone.
		return str.length() > 0 ? Md5Util.md5(str+"&"+appkey) : Md5Util.md5(appkey);
	}
	
	public static RequestParams getRequestParam(Map<String,Object> map,String appkey) {
		String sign=getSignStr(map, appkey);
		RequestParams params=new RequestParams();
		// Entries are copied in the map's own order. Order does not affect the sign, which was
		// computed on a sorted copy.
		for (Map.Entry<String, Object> m:map.entrySet()) {
			params.put(m.getKey(), m.getValue());
		}
		
		params.put("sign", sign);
		return params;
	}
}
