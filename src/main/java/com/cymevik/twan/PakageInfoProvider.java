/*
 * Lists the device's packages, including ones returned by the GET_UNINSTALLED_PACKAGES flag. For
 * each package it fills an AppInfo with label, version name, icon, package name and a user-app
 * flag from filterApp, logs the name and version, and returns the list. The context comes from the
 * constructor and supplies both the PackageManager and the resources.
 */
package com.cymevik.twan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.cymevik.twan.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PakageInfoProvider {
	private Context context;

	public PakageInfoProvider(Context context) {

		this.context = context;
	}

	private static final String tag = "GetappinfoActivity";
	private List<AppInfo> appInfos;
	private AppInfo appInfo;

	public List<AppInfo> getAppInfo() {
		// 在这里获得应用程序名称只用了一个api =packageinfo
		PackageManager pm = context.getPackageManager(); // 获得包管理器
		// 获得包的描述
		List<PackageInfo> pakageinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);// 同时包含已卸载但仍保留数据的应用
		// A new list is built on each call, so a list returned earlier is not changed by later
		// calls.
		appInfos = new ArrayList<AppInfo>();
		for (PackageInfo packageInfo : pakageinfos) {
			appInfo = new AppInfo();
			context.getString(R.string.app_name);
			context.getResources().getString(R.string.app_name);
			context.getResources().getDimension(R.dimen.test);
			context.getResources().getXml(R.xml.yo).close();

			String str_name = packageInfo.applicationInfo.loadLabel(pm)
					.toString(); // 获得应用程序的名称
			appInfo.setAppName(str_name);

			String version = packageInfo.versionName;// 获得应用程序的版本号

			appInfo.setAppVersion(version);
			Drawable drawable = packageInfo.applicationInfo.loadIcon(pm);// 获得应用程序的图标
			appInfo.setDrawable(drawable);
			boolean isuser = filterApp(packageInfo.applicationInfo);
			appInfo.setIsUserApp(isuser);
			appInfo.setPackageName(packageInfo.packageName);

			Logger.i(tag, "版本号:" + version + "程序名称:" + str_name);
			appInfos.add(appInfo);
			// The list keeps its reference to the object; only the field is cleared before the
			// next package.
			appInfo = null;
		}
		return appInfos;
	}

	// 过滤掉了系统软件
	  public boolean filterApp(ApplicationInfo info){   
		 // False only for system apps that were never updated. A package with FLAG_SYSTEM set and
		 // FLAG_UPDATED_SYSTEM_APP clear gives false, while any non-system app or updated system
		 // app gives true.
		 return  (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
	    }   
	
	
	
}
