/*
 * Base for the SDK's activities, implementing `XJFragmentListener`. It switches screens inside the
 * container with id `xj_fragment_container`. It keeps a single non-cancellable progress dialog. It
 * looks up resources by name through `ResourceUtil`.
 */
package com.zenverex.pay.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.zenverex.pay.fragment.XJFragmentListener;
import com.zenverex.pay.util.ResourceUtil;
import com.zenverex.pay.widget.XJProgressDialog;

/**
 * 所有SDK Activity基类
 * 
 */
public class XJBaseFragmentActiviy extends FragmentActivity implements XJFragmentListener {

    protected XJProgressDialog dialog;

    @Override
    public void switchFragment(Fragment currentFragment, Fragment nextFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();

        // A fragment not yet added is placed in the container behind the current one and recorded
        // on the back stack, so back reveals the hidden one. An already added fragment is only
        // swapped into view, with no back stack entry.
        if (!nextFragment.isAdded()) {
            fragmentTransaction.hide(currentFragment);
            fragmentTransaction.add(getResId("R.id.xj_fragment_container"), nextFragment);
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.hide(currentFragment).show(nextFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void removeFragment() {
        // Goes through `onBackPressed`, so both shown subclasses apply their rule of never popping
        // the last back stack entry.
        onBackPressed();
    }

    @Override
    public void showDialog(String str) {
        // Built once per activity and reused; later calls only change its message.
        if (dialog == null) {
            dialog = XJProgressDialog.createDialog(this, getResId("R.layout.xj_progress_dialog"),
                    getResId("R.style.XJProgressDialog"));
            dialog.setCanceledOnTouchOutside(false);
            // Neither back nor a touch outside closes it, so it stays until `hiddenDialog`
            // dismisses it.
            dialog.setCancelable(false);
        }

        dialog.setMessage(str);
        try {
            if (dialog.isShowing() == false) {
                Log.e("sdk", "show dialog " + str);
                dialog.show();
            }
        } catch (Exception e) {
            // A failure to show is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void hiddenDialog() {
        if (dialog != null && dialog.isShowing()) {
            Log.e("sdk", "hiddenDialog");
            dialog.dismiss();
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public int getResId(String name) {
        return ResourceUtil.getId(getApplicationContext(), name);
    }

    @Override
    public String getStringRes(String name) {
        return ResourceUtil.getString(getApplicationContext(), name);
    }

}
