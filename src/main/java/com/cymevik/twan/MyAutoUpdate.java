package com.cymevik.twan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.cymevik.twan.bo.VersionPo;
import com.cymevik.twan.util.WebHelper;

/**
 * 检查更新: asks the server for its newest version off the UI thread and compares its code with the
 * app's versionCode. A newer one is offered in a dialog, whose confirm downloads it through
 * DownloadService, bound with MyTab's own connection.
 */
public class MyAutoUpdate {
	private final MyTab activity;
	private final Handler handler = new Handler();

	public MyAutoUpdate(MyTab activity) {
		this.activity = activity;
	}

	public void check() {
		new Thread() {
			public void run() {
				final VersionPo po = WebHelper.getRemoteVersion(activity);
				handler.post(new Runnable() {
					public void run() {
						showResult(po);
					}
				});
			}
		}.start();
	}

	private void showResult(final VersionPo po) {
		if (po == null) {
			Toast.makeText(activity, "检查更新失败", Toast.LENGTH_SHORT).show();
			return;
		}
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (po.getCode() <= versionCode) {
			Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + po.getVersion())
				.setMessage(po.getDesc())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, DownloadService.class);
						intent.putExtra("url", po.getUrl());
						activity.bindService(intent, activity.conn, Context.BIND_AUTO_CREATE);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
