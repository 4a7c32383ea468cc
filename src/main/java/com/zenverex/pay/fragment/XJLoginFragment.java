/*
 * The account-and-password login screen of the SDK's user activity. onCreateView inflates its
 * layout by resource name through the listener, wires five buttons to onClick and builds one row
 * per account from XJAccountManager. A login click validates the fields and hands the name and
 * RSA-encrypted password to an XJLoginingFragment. Other clicks switch to the register, phone or
 * forgot-password screen, or register a visitor through XJUserApi and then log in with the account
 * and password it returns. Every screen opened here gets the same listener, so they share the
 * activity's switching, dialog and resources.
 */
package com.zenverex.pay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenverex.pay.manager.XJAccountManager;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJConsts;
import com.zenverex.pay.services.XJUserApi;
import com.zenverex.pay.util.GeneraryUsing;
import com.zenverex.pay.util.RSA;
import com.zenverex.pay.util.XJStringUtil;
import com.zenverex.pay.widget.XJDeleteUserHistoryDialog;

import org.json.JSONObject;

/**
 * Login form: account and password login, the saved accounts, and the ways to the register,
 * phone login, visitor login and forgot-password screens.
 */
public class XJLoginFragment extends XJBaseFragment implements View.OnClickListener
{
	private EditText usernameInput;
	private EditText passwordInput;
	private Button loginButton;
	private Button registerButton;
	private Button phoneButton;
	private Button visitorButton;
	private Button forgetPasswordButton;
	private LinearLayout historyList;
	/**
	 * Put into the name field when the view is built, so setDefaultUser only has an effect if
	 * called before onCreateView.
	 */
	private String defaultUser = "";
	
	/**
	 * For the system, which re-creates the fragment with the activity.
	 */
	public XJLoginFragment()
	{
	}
	
	/**
	 * The listener must be set before onCreateView, since every resource lookup goes through it;
	 * the empty constructor relies on onAttach for that.
	 */
	public XJLoginFragment(XJFragmentListener listener)
	{
		SetListener(listener);
	}
	
	public void setDefaultUser(String name)
	{
		defaultUser = name;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View viewlayout = inflater.inflate(getResId("R.layout.xj_activity_login"), container, false);
		usernameInput = (EditText) viewlayout.findViewById(getResId("R.id.xj_login_username"));
		usernameInput.setText(defaultUser);
		passwordInput = (EditText) viewlayout.findViewById(getResId("R.id.xj_login_password"));
		loginButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_login"));
		loginButton.setOnClickListener(this);
		registerButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_register"));
		registerButton.setOnClickListener(this);
		phoneButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_phone"));
		phoneButton.setOnClickListener(this);
		visitorButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_visitor"));
		visitorButton.setOnClickListener(this);
		forgetPasswordButton = (Button) viewlayout.findViewById(getResId("R.id.xj_login_forget_pwd"));
		forgetPasswordButton.setOnClickListener(this);
		historyList = (LinearLayout) viewlayout.findViewById(getResId("R.id.xj_login_history"));
		showHistory();
		
		return viewlayout;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Buttons are matched by id; a view with any other id falls through every branch and does
		// nothing.
		if (v.getId() == loginButton.getId())
		{
			// Both fields are trimmed, so spaces typed around a password are not part of what is
			// encrypted.
			login(usernameInput.getText().toString().trim(), passwordInput.getText().toString().trim());
		}
		else if (v.getId() == registerButton.getId())
		{
			fragmentListener.switchFragment(this, new XJRegisterFragment(fragmentListener));
		}
		else if (v.getId() == phoneButton.getId())
		{
			fragmentListener.switchFragment(this, new XJLoginWithPhoneNumFragment(fragmentListener));
		}
		else if (v.getId() == visitorButton.getId())
		{
			loginAsVisitor();
		}
		else if (v.getId() == forgetPasswordButton.getId())
		{
			// The generic web screen is reused; its title and address come in through the
			// arguments bundle.
			XJWebFragment fragment = new XJWebFragment(fragmentListener);
			Bundle b = new Bundle();
			b.putString("title", getStringRes("R.string.xj_forget_pwd"));
			b.putString("url", XJConsts.FIND_PWD_URL);
			fragment.setArguments(b);
			fragmentListener.switchFragment(this, fragment);
		}
	}
	
	/**
	 * The password is sent RSA-encrypted, as the register screen sends it.
	 */
	private void login(String name, String password)
	{
		// On failed verification nothing is switched and the form stays on top; XJLoginTest shows
		// a toast for a name typed without a password.
		if (XJStringUtil.verificationUserInfo(getActivity(), name, password))
		{
			XJLoginingFragment fragment = new XJLoginingFragment(fragmentListener);
			fragment.setLoginInfo(name, RSA.encrypt(password), "");
			fragmentListener.switchFragment(this, fragment);
		}
	}
	
	private void loginAsVisitor()
	{
		// The dialog is hidden in both callbacks, so it closes whether the visitor registration
		// succeeds or fails.
		fragmentListener.showDialog(getStringRes("R.string.xj_register_loading"));
		
		String appid = XJConfigManager.getAppId();
		String channelid = XJConfigManager.getChannelId();
		
		XJUserApi.registerVisitor(getActivity(), appid, channelid, new XJApiListener<JSONObject>()
		{
			@Override
			public void loadFailed(String errMsg)
			{
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), errMsg);
			}
			
			@Override
			public void loadFinish(JSONObject result)
			{
				fragmentListener.hiddenDialog();
				// A reply without user_data, account or password throws a JSONException, which is
				// caught below and shown as a toast of its message.
				try {
					JSONObject userData = result.getJSONObject("user_data");
					// The visitor's password from the reply goes through the same login path as a
					// typed one, and so is encrypted there.
					login(userData.getString("account"), userData.getString("password"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
					GeneraryUsing.showToast(getActivity(), e.getMessage());
				}
			}
		});
	}
	
	// one row per saved account, newest first: the name fills the form, the button deletes it
	private void showHistory()
	{
		// Clearing first lets the list be rebuilt after a delete without duplicating rows.
		historyList.removeAllViews();
		for (final String account : XJAccountManager.getAllAccounts())
		{
			LinearLayout row = new LinearLayout(getActivity());
			TextView nameView = new TextView(getActivity());
			nameView.setText(account);
			nameView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Picking a saved name empties the password field, so the password has to be
					// typed again.
					usernameInput.setText(account);
					passwordInput.setText("");
				}
			});
			Button deleteButton = new Button(getActivity());
			deleteButton.setText(getStringRes("R.string.xj_delete"));
			deleteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					confirmDelete(account);
				}
			});
			row.addView(nameView);
			row.addView(deleteButton);
			historyList.addView(row);
		}
	}
	
	/**
	 * Deletion waits for the user to confirm in a dialog; cancelling it leaves the account and the
	 * list untouched.
	 */
	private void confirmDelete(final String account)
	{
		final XJDeleteUserHistoryDialog dialog = new XJDeleteUserHistoryDialog(getActivity());
		dialog.setConfirmListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The account is dropped in memory and then written out, and the list is rebuilt
				// only after both so it shows what was saved.
				XJAccountManager.removeAccount(account);
				XJAccountManager.saveAccounts(getActivity());
				dialog.dismiss();
				showHistory();
			}
		});
		dialog.show();
	}
}
