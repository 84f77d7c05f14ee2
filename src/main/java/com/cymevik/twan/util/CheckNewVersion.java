/*
 * Logs, then calls WebHelper.getVersion with an empty string and the context.
 */
package com.cymevik.twan.util;

import android.content.Context;
import android.util.Log;

/**
 * 
 * 查询新版本是否存在
 * 
 */
public class CheckNewVersion {

	public static void check(final Context context) {

		Log.d("denger", "开始请求。。。");
		WebHelper.getVersion("",context);
	}
}
