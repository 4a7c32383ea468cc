/*
 * Signs a user in with a phone number and a one-time pin. Requesting a pin first checks the
 * network and the number, then starts a sixty-second countdown on the pin button and calls the pin
 * API. Logging in sends the pin with the number, stores the returned account and session through
 * the managers, fires the pending login callback and closes the activity. The number, the seconds
 * left and the active handler are static, so they outlive the fragment's view: a view created
 * while seconds remain and a number is stored picks the countdown up where it left off. The back
 * and register buttons hand navigation to the fragment listener.
 */
package com.zenverex.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenverex.pay.manager.XJAccountManager;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJUserApi;
import com.zenverex.pay.util.GeneraryUsing;
import com.zenverex.pay.util.XJNetworkUtil;
import com.zenverex.pay.util.XJStringUtil;

import org.json.JSONObject;

public class XJLoginWithPhoneNumFragment extends XJBaseFragment implements View.OnClickListener
{
	private TextView phoneText;
	private Button getPinButton;
	private TextView pinText;
	private Button loginButton;
	private Button backButton;
	private Button registerButton;
	/**
	 * Static, so a recreated fragment can put the number back in the field. It is set only after a
	 * number passes the mobile check.
	 */
	private static String phoneNumber = "";
	/**
	 * Seconds left before the pin button is enabled again; this is static and shared with later
	 * instances. It starts at 60, but phoneNumber is empty at first, so the first view does not
	 * resume a countdown.
	 */
	private static int countdownSeconds = 60;
	// the fragment's handler whose tick chain counts countdownSeconds down
	private static Handler tickingHandler = null;
	
	/**
	 * For the system, which re-creates the fragment with the activity.
	 */
	public XJLoginWithPhoneNumFragment()
	{
	}
	
	public XJLoginWithPhoneNumFragment(XJFragmentListener listener)
	{
		SetListener(listener);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View viewlayout = inflater.inflate(getResId("R.layout.xj_activity_login_phone"), container, false);
		
		phoneText = (TextView) viewlayout.findViewById(getResId("R.id.xj_login_phone_text"));
		pinText = (TextView) viewlayout.findViewById(getResId("R.id.xj_login_ping_num"));
		getPinButton = (Button) viewlayout.findViewById(getResId("R.id.xj_get_pin_num_btn"));
		getPinButton.setOnClickListener(this);
		loginButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_login"));
		loginButton.setOnClickListener(this);
		backButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_back"));
		backButton.setOnClickListener(this);
		registerButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_register"));
		registerButton.setOnClickListener(this);
		
		// resume a countdown still running from an earlier pin request
		if(countdownSeconds > 0 && phoneNumber.length() > 0) 
		{
			phoneText.setText(phoneNumber);
			startCountdown();
		}
		
		return viewlayout;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Clicks are matched by view id, and each button leads to exactly one action.
		if (v.getId() == backButton.getId()) 
		{
			if (null != fragmentListener) 
			{
				fragmentListener.removeFragment();
			}
		}
		else if (v.getId() == registerButton.getId())
		{
			openRegister();
		}
		else if (v.getId() == getPinButton.getId())
		{
			requestPinCode();
		}
		else if (v.getId() == loginButton.getId())
		{
			loginWithPinCode();
		}
	}
	
	private void openRegister()
	{
		if (null != fragmentListener) 
		{
			XJRegisterFragment fragment = new XJRegisterFragment(fragmentListener);
			fragmentListener.switchFragment(this, fragment);
		}
	}
	
	private void requestPinCode()
	{
		if (!XJNetworkUtil.isNetworkAvailable(getActivity())) 
		{
			GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_net_invalid"));
		}
		else
		{
			final String phoneNumText = phoneText.getText().toString().trim();
			if (!XJStringUtil.isMobileNumber(phoneNumText))
			{
				GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_invalid_mobile_num"));
			}
			else
			{
				// The number is kept and the countdown restarted before the request goes out, so
				// the button is disabled while the call is in flight. A failure zeroes the
				// seconds, and the next tick then enables the button again.
				phoneNumber = phoneNumText;
				countdownSeconds = 60;
				startCountdown();
				
				String appid = XJConfigManager.getAppId();
				String channelid = XJConfigManager.getChannelId();
				
				XJUserApi.GetPinCode(getActivity(), appid, channelid, phoneNumText, "86", new XJApiListener<JSONObject>()
				{
					@Override
					public void loadFailed(String errMsg) 
					{
						Log.e("sdk", "errMsg:" + errMsg);
						GeneraryUsing.showToast(getActivity(), errMsg);
						resetCountdown();
					}
					
					@Override
					public void loadFinish(JSONObject result) 
					{
						// The server's return_msg is shown as the toast. A reply without that
						// field throws, and the empty catch shows nothing.
						try {
							String return_msg = result.getString("return_msg");
							GeneraryUsing.showToast(getActivity(), return_msg);
						}
						catch(Exception e)
						{}
					}
				});
			}
		}
	}
	
	// ticks once per second, showing the remaining seconds on the pin button
	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler()
	{

		// Trace from 60: the first tick shows "60s" and leaves 59, and each later tick shows the
		// count and lowers it by one. The tick at 1 shows "1s" and leaves 0, and the tick a second
		// after that makes the button clickable and restores its label. Each tick posts the next
		// one, so the chain stops by itself at zero.
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if (countdownSeconds>0)
			{
				getPinButton.setText(countdownSeconds + "s");
				countdownSeconds--;
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
			}
			else
			{
				getPinButton.setClickable(true);
				getPinButton.setText(getStringRes("R.string.xj_get_pin_num"));
			}
		}
		
	};
	
	private void startCountdown()
	{
		// Clicks stay blocked until a tick sees zero seconds.
		getPinButton.setClickable(false);
		// A recreated view takes the countdown over, so only one tick chain counts it down.
		if (tickingHandler != null) tickingHandler.removeMessages(0);
		tickingHandler = countdownHandler;
		// A zero delay paints the first tick at once instead of a second later.
		countdownHandler.sendEmptyMessageDelayed(0, 0);
	}
	
	private void resetCountdown()
	{
		// Only the seconds are zeroed and no message is removed. The running chain sees zero on
		// its next tick and restores the button.
		countdownSeconds = 0;
	}
	
	private void loginWithPinCode()
	{
		if (!XJNetworkUtil.isNetworkAvailable(getActivity())) 
		{
			GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_net_invalid"));
		}
		else
		{
			final String phoneNumText = phoneText.getText().toString().trim();
			if (!XJStringUtil.isMobileNumber(phoneNumText))
			{
				GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_invalid_mobile_num"));
			}
			else 
			{
				// A blank pin stops here with a hint toast, and no request is sent.
				final String pinCode = pinText.getText().toString().trim();
				if(null == pinCode || pinCode.length() == 0) {
					GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_input_phone_pin_number_tip"));
				}
				else
				{
					String appid = XJConfigManager.getAppId();
					String channelid = XJConfigManager.getChannelId();
					
					// Both callbacks hide this dialog before doing anything else.
					fragmentListener.showDialog(getStringRes("R.string.xj_login_loading"));
					
					XJUserApi.LoginWithPinCode(getActivity(), appid, channelid, pinCode, phoneNumText, "86", new XJApiListener<JSONObject>()
					{
						@Override
						public void loadFailed(String errMsg) 
						{
							fragmentListener.hiddenDialog();
							Log.e("sdk", "errMsg:" + errMsg);
							GeneraryUsing.showToast(getActivity(), errMsg);
						}
						
						@Override
						public void loadFinish(JSONObject result) 
						{
							fragmentListener.hiddenDialog();
							// The success toast appears before the reply is parsed.
							GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_login_success"));
							
							try {
								
								// All four values come from the user_data object. If one is
								// missing, the getter throws, which skips storage, the callback
								// and finish(), so the activity stays open.
								String token = result.getJSONObject("user_data").getString("access_token");
								String accessSession = result.getJSONObject("user_data").getString("access_session");
								String userAccount = result.getJSONObject("user_data").getString("account");
								String uid = result.getJSONObject("user_data").getString("uid");

								// The account is stored with its token and the store written out
								// before the login name and session are recorded.
								XJAccountManager.addAccount(userAccount, token);
								XJAccountManager.saveAccounts(getActivity());
								
								XJConfigManager.setLoginName(getActivity(), userAccount);
								XJConfigManager.setLoginSession(getActivity(), accessSession);
								
								if(XJConfigManager.loginCallback != null)
								{
									XJConfigManager.loginCallback.onSuccess(uid, userAccount, accessSession);
									// Cleared after it fires, so a pending callback is delivered
									// once.
									XJConfigManager.loginCallback = null;
								}
								
								getActivity().finish();
							}
							catch(Exception e)
							{
								e.printStackTrace();
								Log.e("sdk", "login failed: token or callback error");
							}
						}
					});
				}
			}
		}
	}
}
