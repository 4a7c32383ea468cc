/*
 * Hosts the login screens. After loading saved accounts, it offers auto-login when the saved login
 * name has a stored token and the `autoLogin` extra is not false; otherwise it shows the login
 * form. When the auto-login dialog is dismissed, it adds either a fragment that logs in with the
 * saved token or the login form. Back only pops screens above the first, so back cannot close the
 * activity.
 */
package com.zenverex.pay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zenverex.pay.fragment.XJBaseFragment;
import com.zenverex.pay.fragment.XJLoginFragment;
import com.zenverex.pay.fragment.XJLoginingFragment;
import com.zenverex.pay.manager.XJAccountManager;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.widget.XJAutoLoginDialog;

/**
 * SDK入口Activity，为fragmentactivity
 * 
 */
public class XJUserActivity extends XJBaseFragmentActiviy {
    private String logTag = "SDK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResId("R.layout.xj_user_activity"));

        // Runs before the re-creation check, so accounts are loaded on every create.
        XJAccountManager.loadAccounts(this);

        // A re-created activity has its screens back from the system.
        if (getSupportFragmentManager().findFragmentById(getResId("R.id.xj_fragment_container")) != null) {
            return;
        }

        Intent intent = getIntent();
        // Defaults to true; `XJPlatform.login` sets no extras, so games get auto-login whenever a
        // token is stored.
        boolean autoLogin = intent.getBooleanExtra("autoLogin", true);

        String username = XJConfigManager.getLoginName(getApplicationContext());
        boolean isAutoLogin = true;
        String token = "";
        // A saved name with no stored token, or no saved name at all, both turn auto-login off.
        if (!TextUtils.isEmpty(username)) {
            token = XJAccountManager.getToken(username);
            if (TextUtils.isEmpty(token)) {
                isAutoLogin = false;
            }
        } else {
            isAutoLogin = false;
        }

        if (isAutoLogin && autoLogin) {
            showAutoLoginDialog(username, token);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            XJLoginFragment loginFragment = new XJLoginFragment(this);
            // Prefills the last login name, which may be empty here.
            loginFragment.setDefaultUser(username);
            fragmentTransaction.add(getResId("R.id.xj_fragment_container"), loginFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    private void showAutoLoginDialog(final String userName, final String token) {
        final XJAutoLoginDialog dialog = new XJAutoLoginDialog(this,
                getResId("R.style.XJAutoLoginDialog"));
        dialog.setUserName(userName);
        // The next screen is added only after the dialog closes, chosen by `isToLogin` at that
        // moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                XJBaseFragment fragment;
                if (dialog.isToLogin()) {
                    XJLoginingFragment loginingFragment = new XJLoginingFragment(XJUserActivity.this);
                    // Logs in with the saved name and its stored token.
                    loginingFragment.setLoginInfo(userName, "", token);
                    fragment = loginingFragment;
                } else {
                    XJLoginFragment loginFragment = new XJLoginFragment(XJUserActivity.this);
                    loginFragment.setDefaultUser(userName);
                    fragment = loginFragment;
                }
                fragmentTransaction.add(getResId("R.id.xj_fragment_container"), fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Pops only when more than one screen is stacked and never calls super, so back cannot
        // finish the activity or leave the container empty.
        if (getSupportFragmentManager() != null
                && getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
