/*
 * Keeps the URL from the latest bind and exposes start, progress and a failure flag through
 * DownloadBinder. The listener callbacks write the volatile fields, so a client polling
 * getProgress or isCancelled from another thread sees their newest values.
 */
package com.cymevik.twan;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.cymevik.twan.util.DownloadHelp;
import com.cymevik.twan.util.WebHelper;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads the app's update, whose URL comes in the binding Intent's "url" extra, into external
 * storage through DownloadHelp, and opens the finished file in the package installer.
 */
public class DownloadService extends Service {
	private String url;
	private volatile int progress;
	private volatile boolean cancelled;

	@Override
	public IBinder onBind(Intent intent) {
		url = intent.getStringExtra("url");
		return new DownloadBinder();
	}

	public class DownloadBinder extends Binder {

		public void start() {
			progress = 0;
			cancelled = false;
			final File file = new File(Environment.getExternalStorageDirectory(),
					url.substring(url.lastIndexOf('/') + 1));
			file.getParentFile().mkdirs();
			try {
				new DownloadHelp(file, new URL(url), new DownloadHelp.MyDownloadListener() {
					public void progress(int value) {
						progress = value;
					}

					public void finishDownload() {
						progress = 100;
						WebHelper.openFile(DownloadService.this, file);
					}

					public void downloadFailed() {
						cancelled = true;
					}
				}).begin();
			} catch (MalformedURLException e) {
				// A URL that cannot be parsed is reported the same way as a failed download.
				cancelled = true;
			}
		}

		public int getProgress() {
			return progress;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}
}
