/*
 * Reads the packages from PakageInfoProvider, keeps those it marks as user apps, and lists them
 * with the stock one-line row.
 */
package com.cymevik.twan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理: the user's installed apps, each with its icon, name and version; system apps are left
 * out.
 */
public class GetappinfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<AppInfo> userApps = new ArrayList<AppInfo>();
		for (AppInfo info : new PakageInfoProvider(this).getAppInfo()) {
			if (info.isUserApp()) {
				userApps.add(info);
			}
		}
		// An empty filtered list simply leaves the ListView with no rows.
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<AppInfo>(this,
				android.R.layout.simple_list_item_1, userApps) {
			// Reuses the TextView that simple_list_item_1 inflates, puts the name and version in
			// it two spaces apart, and places the icon at its left at the icon's own size.
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				AppInfo info = getItem(position);
				row.setText(info.getAppName() + "  " + info.getAppVersion());
				row.setCompoundDrawablesWithIntrinsicBounds(info.getDrawable(), null, null, null);
				return row;
			}
		});
		setContentView(listView);
	}
}
