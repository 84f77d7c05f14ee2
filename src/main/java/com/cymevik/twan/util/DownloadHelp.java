package com.cymevik.twan.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 断点续传
 * 
 */
public class DownloadHelp {
	private URL url;
	private File file;
	private static final int BUFFER_SIZE = 1024 * 100;
	// pause() sets it from the UI thread while the worker reads it
	private volatile boolean downTag = false;
	private MyDownloadListener lsn;

	public DownloadHelp(File file, URL url, MyDownloadListener lsn) {
		this.file = file;
		this.url = url;
		this.lsn = lsn;
	}

	public void begin() {
		if (!downTag) {
			downTag = true;
			continueDown(file);
		}
	}

	/**
	 * Resumes from the current file size, so a partial file from an earlier run continues where it
	 * stopped.
	 */
	private void continueDown(final File file) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RandomAccessFile randomFile = null;
				HttpURLConnection conn = null;
				// One full request is made first only to learn the size; -1 means the length was
				// unknown or the request failed.
				int total = getServerFileLength(url);
				Log.d("denger", "total:" + total);
				// 如果该文件已下载完成
				if (total == file.length()) {
					lsn.finishDownload();
				} else {
					try {
						randomFile = new RandomAccessFile(file, "rw");
						long localLength = randomFile.length();
						Log.d("denger", "现在已经有文件大小：" + localLength);
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						// Requests only the bytes after what is on disk, e.g. 5000 bytes held
						// gives "bytes=5000-".
						conn.setRequestProperty("Range", "bytes="
								+ localLength + "-");

						InputStream in = conn.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(in);
						// A server that ignores the range answers 200 with the whole file: it is
						// written from the start, not after the bytes held.
						if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
							randomFile.setLength(localLength = 0);
						}
						// Writes go after the existing bytes so the resumed data appends.
						randomFile.seek(localLength);
						byte[] buf = new byte[BUFFER_SIZE];
						int size = 0;
						// Clearing downTag through pause stops the loop after the current chunk.
						while (downTag && (size = bis.read(buf)) != -1) {
							Log.v("denger", "循环中。。。 size:" + size);
							randomFile.write(buf, 0, size);
							// Percent of the whole file, e.g. 51200 of 204800 bytes gives 25; the
							// long multiply keeps large files from overflowing int. An unknown size
							// (-1) gives no percent.
							if (total > 0) {
								int progress = (int) (randomFile.length() * 100L / total);
								lsn.progress(progress);
							}
						}
						Log.d("denger", "now size:" + randomFile.length());
						// Finish is reported only when the file reaches the full size, or the end of
						// a stream of unknown size, not after a pause.
						if (randomFile.length() == total || (total < 0 && size == -1)) {
							lsn.finishDownload();
						}
					} catch (Exception e) {
						e.printStackTrace();
						downTag = false; // a later begin() starts again
						lsn.downloadFailed();
					} finally {
						try {
							randomFile.close();
							conn.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	private int getServerFileLength(URL url) {
		int len = -1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			len = conn.getContentLength();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
		}
		return len;
	}

	public void pause() {
		downTag = false;
		Log.v("denger", "暂停。。。。");
	}

	public interface MyDownloadListener {
		void progress(int progress);

		void finishDownload();

		void downloadFailed();
	}
}
