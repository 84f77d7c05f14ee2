package com.cymevik.twan;

import android.graphics.drawable.Drawable;

/**
 * One installed package as PakageInfoProvider reads it: name, version, icon, package name and
 * whether it is a user app.
 */
public class AppInfo {
	private String appName;
	private String appVersion;
	private Drawable drawable;
	private boolean isUserApp;
	private String packageName;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public boolean isUserApp() {
		return isUserApp;
	}

	public void setIsUserApp(boolean isUserApp) {
		this.isUserApp = isUserApp;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
