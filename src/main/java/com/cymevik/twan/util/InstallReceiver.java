package com.cymevik.twan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cymevik.twan.bo.GameInfo;
import com.cymevik.twan.dao.InstalledAppDao;

/**
 * 
 * 安装和卸载后会收到广播 接受广播完成对应的操作(存入或删除installed表中的记录)。
 * 安装时记录game_id，这样在安装后就可以区分是自己应用的还是别人应用的
 * 
 */
public class InstallReceiver extends BroadcastReceiver {
	// 用来暂存安装前传递过来的game_id
	public static String game_id;

	@Override
	public void onReceive(Context context, Intent intent) {

		// An update sends a removal and an add, both marked as replacing: the record stays as it is.
		if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			return;
		}
		// Add and remove broadcasts carry the package name as the data URI's scheme-specific part.
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			String packageName = intent.getData().getSchemeSpecificPart();
			Log.d("denger", "安装完成：" + packageName);
			 onAdded(context, intent);
		} else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			String packageName = intent.getData().getSchemeSpecificPart();
			Log.d("denger", "卸载完成：" + packageName);
			onRemoved(context, intent);
		}
	}

	private void onAdded(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		GameInfo info = new GameInfo();
		info.setAppPackage(packageName);
		// Uses the game_id stored before installing, once: an install not started here records null.
		info.setGameid(game_id);
		game_id = null;
		InstalledAppDao.getInstance(context).add(info);
	}

	private void onRemoved(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		GameInfo info = new GameInfo();
		info.setAppPackage(packageName);
		// Deletes by package name, so the stored game id is not needed here.
		InstalledAppDao.getInstance(context).delete(info);
	}
}
