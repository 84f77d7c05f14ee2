/*
 * Shows the app name and, on a second line, the installed versionName in a padded TextView.
 */
package com.cymevik.twan;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于我们: a dialog-styled screen with the app's name and version.
 */
public class WeDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于我们");
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		// If the package lookup fails, the version stays empty and the line reads just "版本 ".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		text.setText(getString(R.string.app_name) + "\n版本 " + version);
		setContentView(text);
	}
}
