package com.zenverex.pay.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有SDK Fragment基类，资源和界面切换都通过所在Activity的XJFragmentListener
 */
public class XJBaseFragment extends Fragment {

    protected XJFragmentListener fragmentListener;

    public void SetListener(XJFragmentListener listener) {
        fragmentListener = listener;
    }

    public int getResId(String name) {
        return fragmentListener.getResId(name);
    }

    public String getStringRes(String name) {
        return fragmentListener.getStringRes(name);
    }
}
