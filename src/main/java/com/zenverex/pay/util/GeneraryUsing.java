/*
 * Builds simple dialogs and toasts whose text comes from resources looked up by name through
 * ResourceUtil, and generates random strings. When a resource name does not resolve, ResourceUtil
 * yields "", which leaves that text empty.
 */
package com.zenverex.pay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class GeneraryUsing {

	/**
	 * Returns a builder with a title, a message and one button that dismisses the dialog. The
	 * caller must still create and show it.
	 */
	public static AlertDialog.Builder createAlertDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(ResourceUtil.getString(context, "R.string.xj_dialog_title_normal"));
		builder.setPositiveButton(
				ResourceUtil.getString(context, "R.string.xj_dialog_commit"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setMessage(message);
		return builder;
	}
	
	public static void showToast(Context context,String message) {
		// A null context, or a null or empty message, shows nothing.
		if(context != null && !TextUtils.isEmpty(message)) {
			Toast toast=Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	public static void showWelcomeGame(Context context,String userName) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v=inflater.inflate(ResourceUtil.getId(context, "R.layout.xj_toast_view"), null);     
		TextView mText=(TextView)v.findViewById(ResourceUtil.getId(context, "R.id.xj_toast_msg"));
		// The looked-up string is used as a format pattern, so it needs a placeholder such as %s
		// for the user name.
		mText.setText(String.format(ResourceUtil.getString(context, "R.string.xj_welcome_toast"), userName));
		Toast toast=new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Positioned at the top of the screen, offset 100 pixels down.
		toast.setGravity(Gravity.TOP, 0, 100);
		toast.setView(v);
		toast.show();
	}
	
	/**
	 * Each character is drawn with java.util.Random from the 36 lowercase letters and digits. A
	 * length of zero or less gives "".
	 */
	public static String getRandomString(int length) {
    	String base = "abcdefghijklmnopqrstuvwxyz0123456789";
    	Random random = new Random();
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < length; i++) {
    	      int number = random.nextInt(base.length());
    	      sb.append(base.charAt(number));
    	}
    	return sb.toString();
    }
}
