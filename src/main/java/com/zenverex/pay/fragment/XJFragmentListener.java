package com.zenverex.pay.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

/**
 * Implemented by the SDK activities; the fragments use it to move between screens, show the
 * progress dialog and look up resources by name.
 */
public interface XJFragmentListener {

    public void switchFragment(Fragment currentFragment, Fragment nextFragment);

    public void removeFragment();

    public void showDialog(String str);

    public void hiddenDialog();

    public Dialog getDialog();

    public int getResId(String name);

    public String getStringRes(String name);
}
