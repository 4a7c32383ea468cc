/*
 * A dialog built with the caller's theme that shows its own layout with the paysdk_pay_loading
 * text.
 */
package org.dalvaria.paysdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 支付请求期间显示的加载对话框
 */
public class LoadingProgressDialog extends Dialog {

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        // The layout must be set first, or the text view lookup below finds nothing.
        setContentView(R.layout.loading_dialog);
        ((TextView) findViewById(R.id.tv_load_dialog)).setText(R.string.paysdk_pay_loading);
    }
}
