/*
 * Registers a new account from a username and password, then hands off to XJLoginingFragment to
 * sign in with it. The form opens with the password masked and the protocol box checked. A tagged
 * button toggles password visibility, and another opens the protocol page in an XJWebFragment.
 * Registering checks the network, the username, the password and the protocol agreement in that
 * order, encrypts the password with RSA, and calls the register API behind a loading dialog. All
 * navigation goes through the fragment listener.
 */
package com.zenverex.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJConsts;
import com.zenverex.pay.services.XJUserApi;
import com.zenverex.pay.util.GeneraryUsing;
import com.zenverex.pay.util.RSA;
import com.zenverex.pay.util.XJNetworkUtil;
import com.zenverex.pay.util.XJStringUtil;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class XJRegisterFragment extends XJBaseFragment implements View.OnClickListener
{
	private Button registerButton;
	private EditText usernameInput;
	private EditText passwordInput;
	private Button backButton;
	private Button showPasswordButton;
	private CheckBox protocolCheckBox;
	private Button protocolButton;
	private ImageView showPasswordIcon;
	
	/**
	 * For the system, which re-creates the fragment with the activity.
	 */
	public XJRegisterFragment()
	{
	}
	
	public XJRegisterFragment(XJFragmentListener listener)
	{
		SetListener(listener);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View viewlayout = inflater.inflate(getResId("R.layout.xj_activity_register"), container, false);
		backButton = (Button) viewlayout.findViewById(getResId("R.id.xj_register_back"));
		backButton.setOnClickListener(this);
		registerButton = (Button) viewlayout.findViewById(getResId("R.id.xj_register_register"));
		registerButton.setOnClickListener(this);
		usernameInput = (EditText) viewlayout.findViewById(getResId("R.id.xj_register_username"));
		passwordInput = (EditText) viewlayout.findViewById(getResId("R.id.xj_register_password"));
		// the same input type set when the password is hidden again, so the field starts masked
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		
		showPasswordButton = (Button) viewlayout.findViewById(getResId("R.id.xj_show_password_btn"));
		showPasswordButton.setOnClickListener(this);
		// The tag holds the visibility state that onClick reads. It must be set here, because
		// onClick casts it to Integer.
		showPasswordButton.setTag(0);
		
		showPasswordIcon = (ImageView) viewlayout.findViewById(getResId("R.id.xj_show_password_icon_option"));
		showPasswordIcon.setImageResource(getResId("R.drawable.xj_registered_icon_display"));

		protocolCheckBox = (CheckBox) viewlayout.findViewById(getResId("R.id.xj_register_protocol_checkbox"));
		// Checked by default, so agreement is assumed unless the user unticks it.
		protocolCheckBox.setChecked(true);
		
		protocolButton = (Button) viewlayout.findViewById(getResId("R.id.xj_show_protocol_btn"));
		protocolButton.setOnClickListener(this);
		
		return viewlayout;
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == backButton.getId()) 
		{
			// Without a listener, the back click is ignored.
			if (null == fragmentListener) 
			{
				return;
			}
			fragmentListener.removeFragment();
		}

		// tag 0: password hidden, tag 1: password shown
		if (v.getId() == showPasswordButton.getId())
		{
			// Each click flips the tag between 0 and 1 and swaps the icon to match. The hide icon
			// shows while the password is visible, and the display icon shows while it is masked.
			if((Integer)v.getTag() == 0)
			{
				Log.e("sdk", "onclick showPasswordBtn and tag 0");
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPasswordButton.setTag(1);
				showPasswordIcon.setImageResource(getResId("R.drawable.xj_registered_icon_hide"));
			}
			else
			{
				Log.e("sdk", "onclick showPasswordBtn and tag 1");
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPasswordButton.setTag(0);
				showPasswordIcon.setImageResource(getResId("R.drawable.xj_registered_icon_display"));
			}
		}
		else if (registerButton.getId() == v.getId()) 
		{
			register();
		}
		else if (protocolButton.getId() == v.getId()) 
		{
			openProtocol();
		}
	}

	private void register()
	{
		if (!XJNetworkUtil.isNetworkAvailable(getActivity())) 
		{
			GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_net_invalid"));
		}
		else
		{
			final String username = usernameInput.getEditableText().toString().trim();
			final String password = passwordInput.getEditableText().toString().trim();
			
			
			// Only the first failing check shows its toast; a network failure is reported before
			// any field is checked.
			if (!XJStringUtil.isValidUserName(username))
			{
				GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_register_username_wrong"));
			}
			else if (!XJStringUtil.isValidPassword(password)) 
			{
				GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_register_password_wrong"));
			}
			else if (!protocolCheckBox.isChecked()) 
			{
				GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_register_agree_protocol_tips"));
			}
			else
			{
				fragmentListener.showDialog(getStringRes("R.string.xj_register_loading"));
				
				// The encrypted password is sent to the API and also kept for the login step that
				// follows.
				final String encryPassword = RSA.encrypt(password);
				
				String appid = XJConfigManager.getAppId();
				String channelid = XJConfigManager.getChannelId();
				
				XJUserApi.register(getActivity(), appid, channelid, username, encryPassword, new XJApiListener<JSONObject>()
				{
					@Override
					public void loadFailed(String errMsg)
					{
						Log.e("YQRegister", "register error: " + errMsg);

						fragmentListener.hiddenDialog();
						GeneraryUsing.showToast(getActivity(), errMsg);
					}

					@Override
					public void loadFinish(JSONObject result) 
					{
						fragmentListener.hiddenDialog();
						
						Log.d("YQRegister", "register success");
						
						XJLoginingFragment fragment = new XJLoginingFragment(fragmentListener);
						// An empty session with a non-empty password makes XJLoginingFragment do a
						// full password login rather than a session refresh. The info is set
						// before the switch, so it is in place when the new view is created.
						fragment.setLoginInfo(username, encryPassword, "");
						fragmentListener.switchFragment(XJRegisterFragment.this, fragment);
					}
				});
			}
		}
	}

	private void openProtocol()
	{
		XJWebFragment fragment = new XJWebFragment(fragmentListener);
		// The page title and the protocol address go to XJWebFragment as arguments before the
		// switch.
		Bundle b = new Bundle();
		b.putString("title", getStringRes("R.string.xj_protocol_desc"));
		b.putString("url", XJConsts.PROTOCOL_URL);
		fragment.setArguments(b);
		fragmentListener.switchFragment(XJRegisterFragment.this, fragment);
	}
	
}
