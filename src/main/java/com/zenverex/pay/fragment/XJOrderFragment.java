/*
 * Shows an order's price and lets the user pick one of three pay methods, then asks the pay API
 * for an order and reports the outcome to the hosting XJPayActivity. SetPayInfo must supply the
 * pay info before the view is built, because onCreateView formats the amount into the summary
 * text. Cancelling, the progress dialog and the order result are all handed to the activity.
 * onAttach binds that activity even when the fragment was created without arguments.
 */
package com.zenverex.pay.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenverex.pay.activity.XJPayActivity;
import com.zenverex.pay.manager.XJConfigManager;
import com.zenverex.pay.services.XJApiListener;
import com.zenverex.pay.services.XJPayApi;
import com.zenverex.pay.util.ResourceUtil;

import java.math.BigDecimal;

public class XJOrderFragment extends XJBaseFragment implements View.OnClickListener
{
	private Button cancelButton;
	private Button alipayButton;
	private Button wechatButton;
	private Button unionpayButton;
	private TextView payInfoText;
	String orderId;
	private String sourceTag = "SDK";
	private String account;
	private String accessSession;
	/**
	 * The price in cents.
	 */
	private int amount;
	private String productName;
	private String extra;
	private XJPayActivity payActivity;
	
	public XJOrderFragment(XJPayActivity pay)
	{
		payActivity = pay;
		SetListener(pay);
	}
	
	/**
	 * For the system, which re-creates the fragment with the activity; XJPayActivity sets the pay
	 * info again.
	 */
	public XJOrderFragment()
	{
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be an XJPayActivity; any other activity fails this cast.
		payActivity = (XJPayActivity) activity;
	}
	
	public void SetPayInfo(String loginName, String session, int price, String product, String extraData)
	{
		account = loginName;
		accessSession = session;
		amount = price;
		productName = product;
		extra = extraData;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View orderlayout = inflater.inflate(getResId("R.layout.xj_activity_order"), container, false);
		cancelButton = (Button) orderlayout.findViewById(getResId("R.id.xj_pay_cancel"));
		alipayButton = (Button) orderlayout.findViewById(getResId("R.id.xj_alipay_btn"));
		alipayButton.setOnClickListener(this);
		wechatButton = (Button) orderlayout.findViewById(getResId("R.id.xj_wechat_btn"));
		wechatButton.setOnClickListener(this);
		unionpayButton = (Button) orderlayout.findViewById(getResId("R.id.xj_unionpay_btn"));
		unionpayButton.setOnClickListener(this);
		
		payInfoText = (TextView) orderlayout.findViewById(getResId("R.id.xj_payInfoText"));
		// The format gets the amount as yuan with two decimals. For example, 1234 becomes "12.34"
		// and 5 becomes "0.05".
		String payInfoFormat = ResourceUtil.getString(getActivity(), "R.string.xj_order_info");
		// amount is in cents, shown in yuan with two decimals
		String payRealInfo = String.format(payInfoFormat, BigDecimal.valueOf(amount, 2).toPlainString());
		payInfoText.setText(payRealInfo);
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				payActivity.callPayCancel();
			}
		});
		
		return orderlayout;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Each pay button sends its own fixed type code to requestOrder.
		if (v.getId() == alipayButton.getId())
		{
			requestOrder("12");
		} 
		else if (v.getId() == wechatButton.getId()) 
		{
			requestOrder("13");
		}
		else if (v.getId() == unionpayButton.getId())
		{
			requestOrder("11");
		}
	}
	
	private void requestOrder(String type)
	{
		String appid = XJConfigManager.getAppId();
		String channelid = XJConfigManager.getChannelId();
		
		String payCallback = XJConfigManager.getPayCallback();
		
	    payActivity.showDialog(getStringRes("R.string.xj_pay_request_order"));
		
	    // orderId takes the value that requestOrder returns, and the success callback passes it on
	    // with the API's result string. The dialog is hidden on both outcomes before the activity
	    // is told.
	    orderId = XJPayApi.requestOrder(appid, channelid, account, accessSession, amount, productName, type, payCallback, extra, new XJApiListener<String>()
		{
			@Override
			public void loadFailed(String errMsg) 
			{
				payActivity.hiddenDialog();
				
				payActivity.orderRequestFailed(errMsg);
			}
			
			@Override
			public void loadFinish(String result) 
			{
				payActivity.hiddenDialog();
				
				payActivity.orderRequestSuccess(orderId, result);
			}
		});
	}
}
