package com.zenverex.pay.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 所有SDK Fragment基类，资源和界面切换都通过所在Activity的XJFragmentListener
 */
public class XJBaseFragment extends Fragment {

    protected XJFragmentListener fragmentListener;

    public void SetListener(XJFragmentListener listener) {
        fragmentListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // a fragment that the system re-creates with its empty constructor gets its activity here
        if (fragmentListener == null) {
            SetListener((XJFragmentListener) activity);
        }
    }

    public int getResId(String name) {
        return fragmentListener.getResId(name);
    }

    public String getStringRes(String name) {
        return fragmentListener.getStringRes(name);
    }
}
