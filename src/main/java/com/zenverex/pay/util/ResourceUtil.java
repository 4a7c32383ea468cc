package com.zenverex.pay.util;

import android.content.Context;

public class ResourceUtil {
	// resolves a name like "R.string.name" to its resource id, 0 if not found
	public static int getId(Context context,String text) {
		int id=0;
		if(text != null) {
			String[] result=text.split("\\.", 3);
			if(result.length == 3) {
				id=context.getResources().getIdentifier(result[2], result[1], context.getPackageName());
			}
		}
		return id;
	}
	
	public static String getString(Context context,String text) {
		int id=getId(context, text);
		String s="";
		if(id > 0) {
			s=context.getString(id);
		}
		return s;
	}
}
