/*
 * Asks the user to confirm deleting a saved user from history, centred on screen. Cancel only
 * dismisses; confirm runs whatever listener was stored by setConfirmListener.
 */
package com.zenverex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.zenverex.pay.util.ResourceUtil;

/**
 * Class: XJDeleteUserHistoryDialog
 * Desc: 删除历史用户提示对话框
 */

public class XJDeleteUserHistoryDialog extends Dialog {

    /**
     * Read once in onCreate, which runs on the first show, so it must be set before then; a later
     * call does not reach the button.
     */
    private View.OnClickListener confirmListener;


    public XJDeleteUserHistoryDialog(@NonNull Context context) {
        super(context);
    }

    public XJDeleteUserHistoryDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getId(getContext(), "R.layout.xj_delete_history_user_dialog"));
        getWindow().getAttributes().gravity = Gravity.CENTER;

        Button cancelBtn = (Button) findViewById(ResourceUtil.getId(getContext(), "R.id.xj_delete_cancel"));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button confirmBtn = (Button) findViewById(ResourceUtil.getId(getContext(), "R.id.xj_delete_confirm"));
        // The dialog does not dismiss itself on confirm, so the listener must do that if needed; a
        // null listener leaves confirm doing nothing.
        confirmBtn.setOnClickListener(confirmListener);

    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
