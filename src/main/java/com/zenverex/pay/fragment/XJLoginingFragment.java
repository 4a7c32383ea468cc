/*
 * Runs the sign-in step as soon as its view is created, taking no input from the user.
 * setLoginInfo supplies the account, password and session, and it must be called before
 * onCreateView, because that is where the path is chosen. A non-empty password leads to a full
 * login that stores the returned token and session; otherwise the stored session is refreshed.
 * Both paths show a loading dialog, pass a successful login to the pending login callback once,
 * and finish the activity. When the request fails or the reply cannot be read, they reopen
 * XJUserActivity with autoLogin false.
 */
package com.zenverex.pay.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenverex.pay.activity.XJUserActivity;
import com.zenverex.pay.manager.XJAccountManager;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJUserApi;
import com.zenverex.pay.util.GeneraryUsing;

import org.json.JSONObject;

public class XJLoginingFragment extends XJBaseFragment 
{
	private String accountName;
	private String password;
	private String accessSession;
	
	/**
	 * For the system, which re-creates the fragment with the activity.
	 */
	public XJLoginingFragment()
	{
	}
	
	public XJLoginingFragment(XJFragmentListener listener)
	{
		SetListener(listener);
	}
	
	/**
	 * The values are only held in fields. An instance made with the empty constructor keeps all
	 * three null and so takes the refresh path.
	 */
	public void setLoginInfo(String name, String pass, String session)
	{
		accountName = name;
		password = pass;
		accessSession = session;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View viewlayout = inflater.inflate(getResId("R.layout.xj_activity_logining"), container, false);
		
		// with a password do a full login, otherwise refresh the stored session
		if(!TextUtils.isEmpty(password))
		{
			loginWithPassword();
		}
		else
		{
			refreshSession();
		}
		
		return viewlayout;
	}
	
	private void loginWithPassword()
	{
		fragmentListener.showDialog(getStringRes("R.string.xj_login_loading"));
		
		String appid = XJConfigManager.getAppId();
		String channelid = XJConfigManager.getChannelId();
		
		// The password goes to the API exactly as held; the register flow passes its RSA-encrypted
		// form.
		XJUserApi.login(getActivity(), appid, channelid, accountName, password, new XJApiListener<JSONObject>()
		{
			@Override
			public void loadFailed(String errMsg) 
			{
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), errMsg);
				
				Log.e("YQLogin", "login failed: " + errMsg);
				// A negative request code means no result comes back, so this works as a plain
				// start. The current activity is then finished.
				Intent intent = new Intent();
				intent.setClassName(getActivity(), XJUserActivity.class.getName());
				intent.putExtra("autoLogin", false);
				getActivity().startActivityForResult(intent, -1);
				getActivity().finish();
			}
			
			@Override
			public void loadFinish(JSONObject result) 
			{
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_login_success"));
					
				try {
					// A missing user_data field throws before the account is stored. Nothing is
					// saved, and the user is sent back to XJUserActivity.
					String accessToken = result.getJSONObject("user_data").getString("access_token");
					String tempSession = result.getJSONObject("user_data").getString("access_session");
					String uid = result.getJSONObject("user_data").getString("uid");

					XJAccountManager.addAccount(accountName, accessToken);
					XJAccountManager.saveAccounts(getActivity());
					
					XJConfigManager.setLoginName(getActivity(), accountName);
					XJConfigManager.setLoginSession(getActivity(), tempSession);
					
					if(XJConfigManager.loginCallback != null)
					{
						XJConfigManager.loginCallback.onSuccess(uid, accountName, tempSession);
						// Cleared after it fires, so the callback is delivered once.
						XJConfigManager.loginCallback = null;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e("YQLogin", "login failed: token or callback error");
					
					Intent intent = new Intent();
					intent.setClassName(getActivity(), XJUserActivity.class.getName());
					intent.putExtra("autoLogin", false);
					getActivity().startActivityForResult(intent, -1);
				}
				
				// Runs after either branch, so the activity closes whether or not parsing worked.
				getActivity().finish();
			}
		});
	}
	
	private void refreshSession()
	{
		fragmentListener.showDialog(getStringRes("R.string.xj_login_loading"));
		
		String appid = XJConfigManager.getAppId();
		String channelid = XJConfigManager.getChannelId();
		
		XJUserApi.refreshAccessSession(getActivity(), appid, channelid, accountName, accessSession, new XJApiListener<JSONObject>()
		{
			@Override
			public void loadFailed(String errMsg) 
			{
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), errMsg);
				
				Log.e("YQLogin", "login failed: " + errMsg);
				Intent intent = new Intent();
				intent.setClassName(getActivity(), XJUserActivity.class.getName());
				intent.putExtra("autoLogin", false);
				getActivity().startActivityForResult(intent, -1);
				getActivity().finish();
			}
			
			@Override
			public void loadFinish(JSONObject result) 
			{
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_login_success"));
					
				// The name, the last login time and the saved store are updated before parsing.
				// They change even if the reply lacks user_data.
				XJConfigManager.setLoginName(getActivity(), accountName);
				XJAccountManager.updateLastLoginTime(accountName);
				XJAccountManager.saveAccounts(getActivity());

				try {
					String tempSession = result.getJSONObject("user_data").getString("access_session");
					String uid = result.getJSONObject("user_data").getString("uid");
					
					// Only the session is replaced here. No token is read, so the stored account
					// keeps the token it already had.
					XJConfigManager.setLoginSession(getActivity(), tempSession);
					
					if(XJConfigManager.loginCallback != null)
					{
						XJConfigManager.loginCallback.onSuccess(uid, accountName, tempSession);
						XJConfigManager.loginCallback = null;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e("YQLogin", "login failed: token or callback error");
					
					Intent intent = new Intent();
					intent.setClassName(getActivity(), XJUserActivity.class.getName());
					intent.putExtra("autoLogin", false);
					getActivity().startActivityForResult(intent, -1);
				}
				
				getActivity().finish();
			}
		});
	}
}
