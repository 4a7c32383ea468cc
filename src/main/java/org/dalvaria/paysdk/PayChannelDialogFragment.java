/*
 * Bottom-anchored, full-width dialog that lists payment channels and, when a channel row is
 * tapped, starts PayLoadingActivity with the order id, amount and server URL stored by initData.
 * onCreateDialog builds the window, then initViewArray collects the row views from the dialog's
 * content and initLayout attaches a click listener to each row. The click handler packs the stored
 * strings into extras and dismisses the dialog.
 */
package org.dalvaria.paysdk;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PayChannelDialogFragment extends DialogFragment  {
    /**
     * Created in onCreateDialog; findViewById and choosePayChannel both use it, so they only work
     * after that call.
     */
    private Dialog dialog = null;
    /**
     * These three are set by initData and read only when a row is clicked, so initData has to run
     * before the user taps; otherwise the initial values are sent.
     */
    private String payOrderId = "";
    private String payAmount = "";
    private String serverUrl = "";

    // 支付类型容器
    private ArrayList<LinearLayout> mLayouts;
    // 支付类型文字
    private ArrayList<TextView> mTvTypes;
    // 支付类型图标
    private ArrayList<ImageView> mIvTypes;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // 缺省的dialog大小后面加一个BottomDialog，自定义下dialog大小
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view must be set before initClickTypes below, because the view lookups
        // search this layout.
        dialog.setContentView(R.layout.fragment_paychannel_dialog);

        dialog.setCanceledOnTouchOutside(true);
        // 初始化
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;

        // 设置Dialog宽度为全屏
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        this.initClickTypes();

        return dialog;
    }

    public void initData(String payOrderId,String payAmount,String serverUrl){
        this.payOrderId = payOrderId;
        this.payAmount = payAmount;
        this.serverUrl = serverUrl;
    }

    protected View findViewById(int id) {
        return dialog.findViewById(id);
    }

    private void initClickTypes() {
        // 初始化视图
        this.initViewArray();
        // 初始化容器和点击事件响应
        this.initLayout();

    }

    private void initLayout() {
        for (int i = 0; i < mLayouts.size(); i++) {
            // A final copy of the loop index for the listener to capture; it is the row's position
            // in mLayouts.
            final int tmp = i;
            LinearLayout ll = mLayouts.get(i);

            ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    choosePayChannel(tmp);
                }
            });
        }
    }

    private void initViewArray() {
        mLayouts = new ArrayList<LinearLayout>();
        mTvTypes = new ArrayList<TextView>();

        LinearLayout mLlSecondContainer = (LinearLayout) findViewById(R.id.pay_ll_alipay_container);
        mLayouts.add(mLlSecondContainer);

        TextView mTvAlipay = (TextView) findViewById(R.id.pay_tv_alipay);
        mTvTypes.add(mTvAlipay);
    }

    private void choosePayChannel(int channel) {
        Intent mIntent = new Intent();
        mIntent.setClass(getActivity(), PayLoadingActivity.class);
        Bundle mBundle = new Bundle();
        // All four values are String objects stored as Serializable; PayLoadingActivity reads each
        // back with getString and rejects any that is null.
        mBundle.putSerializable("PayChannel", String.valueOf(0));
        mBundle.putSerializable("PayOrderId", this.payOrderId);
        mBundle.putSerializable("PayAmount", this.payAmount);
        mBundle.putSerializable("PayUrl", this.serverUrl);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
        dialog.dismiss();
    }
}
