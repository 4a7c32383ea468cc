/*
 * Shows a titled web page inside the SDK's fragment host. onCreateView inflates its layout by
 * resource name, wires the back button and sets up the WebView. It loads the "url" argument when
 * the network is up, and otherwise shows a no-network toast. Links stay inside the same WebView,
 * and load progress drives the host's loading dialog through fragmentListener. The hardware back
 * key walks web history before the host sees it, and the on-screen back button asks the listener
 * to remove this fragment.
 */
package com.zenverex.pay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zenverex.pay.util.GeneraryUsing;
import com.zenverex.pay.util.XJNetworkUtil;

@SuppressLint("ValidFragment")
public class XJWebFragment extends XJBaseFragment implements View.OnClickListener {

	private Button backButton;
	private TextView subtitleView;
	private WebView webView;

	// for the system, which re-creates the fragment with the activity
	public XJWebFragment() {
	}

	public XJWebFragment(XJFragmentListener fragmentListener) {
		SetListener(fragmentListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResId("R.layout.xj_activity_agreement"), container, false);
		backButton = (Button) view.findViewById(getResId("R.id.xj_agreement_back"));
		backButton.setOnClickListener(this);
		subtitleView = (TextView) view.findViewById(getResId("R.id.xj_agreement_subtitle"));
		webView = (WebView) view.findViewById(getResId("R.id.xj_agreement_webview"));
		initWebView();

		// Arguments holding "title" and "url" must be set before the view is created; if
		// getArguments() returned null, this line would throw.
		String title = getArguments().getString("title");
		String url = getArguments().getString("url");
		subtitleView.setText(title);
		// With no network the page is never requested, so only the title is shown.
		if (XJNetworkUtil.isNetworkAvailable(getActivity())) {
			webView.loadUrl(url);
		} else {
			GeneraryUsing.showToast(getActivity(), getStringRes("R.string.xj_net_invalid"));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		fragmentListener.removeFragment();
	}

	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any value from 0 to 99 keeps the loading dialog up and only 100 hides it: for
				// example, 40 shows it and 100 hides it.
				if(newProgress>=0&&newProgress<100){
					fragmentListener.showDialog(getStringRes("R.string.xj_dialog_loading"));
				}
				else fragmentListener.hiddenDialog();

			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isKeyHandled = false;
				// Acting only on ACTION_DOWN keeps one press from going back twice, since the
				// matching ACTION_UP reaches this listener too. When there is no history, false is
				// returned so the back press falls through to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// WebView可以返回
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
						webView.goBack();
						isKeyHandled = true;
					}
				}
				return isKeyHandled;
			}

		});

	}

}
