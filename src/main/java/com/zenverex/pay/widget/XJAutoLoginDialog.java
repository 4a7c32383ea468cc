/*
 * Shows a centred dialog with the user's name and a three-second countdown, then dismisses itself
 * and records that auto-login should go ahead unless the user cancels first. Showing the dialog
 * resets the countdown and posts the first tick to countDownHandler. Each tick lowers the count
 * and reposts itself until it reaches zero, then sets toLogin and dismisses. Cancelling removes
 * the pending tick, so toLogin stays false. Callers should set the user name before showing and
 * read isToLogin after the dialog closes.
 */
package com.zenverex.pay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;

import com.zenverex.pay.util.ResourceUtil;

public class XJAutoLoginDialog extends Dialog {
    /**
     * Seconds left; set to 3 on each show and lowered once per tick.
     */
    private int countDown;
    private TextView messageView, countDownView;
    private String userName;
    /**
     * True only when the countdown ran out; the caller checks it after dismissal to decide whether
     * to log in.
     */
    private boolean toLogin;

    public XJAutoLoginDialog(Activity activity) {
        super(activity);
    }

    public XJAutoLoginDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isToLogin() {
        return toLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getId(getContext(), "R.layout.xj_autologin_dialog"));
        getWindow().getAttributes().gravity = Gravity.CENTER;
        messageView = (TextView) findViewById(ResourceUtil.getId(getContext(), "R.id.xj_id_tv_loadingmsg"));
        countDownView = (TextView) findViewById(ResourceUtil.getId(getContext(), "R.id.xj_id_count_down"));

        // Back press and outside touches cancel the dialog, which is how the user stops
        // auto-login.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Reset on every show, so the same dialog can be shown again, count down from 3
                // and report a later cancel.
                countDown = 3;
                toLogin = false;
                messageView.setText(userName + "," + ResourceUtil.getString(getContext(), "R.string.xj_login_auto_info"));
                countDownView.setText(ResourceUtil.getString(getContext(), "R.string.xj_login_count_down") + countDown + "s");

                countDownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        });

        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Drops the pending tick so the handler cannot later set toLogin or dismiss an
                // already cancelled dialog.
                countDownHandler.removeMessages(0);
            }
        });

        toLogin = false;

    }

    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the dialog.
     * Trace: show sets 3, then ticks at about 1s, 2s and 3s give 2, 1 and 0, and the third tick
     * dismisses.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            countDown--;

            // Zero or below ends the countdown; only positive values repost a tick.
            if (countDown > 0) {
                messageView.setText(userName + "," + ResourceUtil.getString(getContext(), "R.string.xj_login_auto_info"));
                countDownView.setText(ResourceUtil.getString(getContext(), "R.string.xj_login_count_down") + countDown + "s");

                countDownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                toLogin = true;
                dismiss();
            }
        }
    };
}
