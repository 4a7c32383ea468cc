/*
 * Builds centred loading dialogs from a given layout and optional style, keeping the newest one in
 * a static field. The message setter finds the text view in that shared dialog and returns it for
 * chaining.
 */
package com.zenverex.pay.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenverex.pay.util.ResourceUtil;

public class XJProgressDialog extends Dialog {
    /**
     * Each createDialog call replaces this, so the setters act on the most recently created
     * dialog, not necessarily on the one they are called on.
     */
    private static XJProgressDialog instance = null;

    public XJProgressDialog(Context context) {
        super(context);
    }

    public XJProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static XJProgressDialog createDialog(Context context, int layout) {
        // Uses the style found by name at runtime when the caller gives none.
        return createDialog(context, layout, ResourceUtil.getId(context, "R.style.XJProgressDialog"));
    }

    public static XJProgressDialog createDialog(Context context, int layout, int style) {
        instance = new XJProgressDialog(context, style);
        instance.setContentView(layout);
        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        return instance;
    }

    public XJProgressDialog setTitile(String strTitle) {

        return instance;
    }

    public XJProgressDialog setMessage(String strMessage) {
        TextView tvMsg = (TextView) instance
                .findViewById(ResourceUtil.getId(getContext(), "R.id.xj_id_tv_loadingmsg"));

        // A layout without this text view leaves the message unset instead of failing.
        if (tvMsg != null) {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(strMessage);
        }

        return instance;
    }
}
