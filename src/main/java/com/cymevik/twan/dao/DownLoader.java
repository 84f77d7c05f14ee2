/*
 * Callers run getDownloadInfo before download, which does nothing while infos is null. pause only
 * changes state, which each part thread checks before every read. The last thread to end puts the
 * downloader back to INIT unless it was paused. deleteInfo and closeDB are left to the caller.
 */
package com.cymevik.twan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载: splits one file into threadCount ranges, downloads each on its own thread with a
 * Range request, and keeps each range's progress in download_info so that a paused download goes
 * on where it stopped. Every chunk written is posted as Message what=1, obj=url, arg2=bytes.
 */
public class DownLoader {
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;
	private static final String TB_NAME = "download_info";

	private final String urlstr;
	private final String localfile;
	private final int threadcount;
	private final Handler mHandler;
	private final SQLiteDatabase db;
	/**
	 * The part threads advance element 3 of these arrays in place, so the list reflects the
	 * progress written so far.
	 */
	private List<long[]> infos; // thread_id, start_pos, end_pos, compelete_size
	private volatile int state = INIT;
	/**
	 * Changed only under this object's lock, in download and in partEnded.
	 */
	private int running;

	public DownLoader(String urlstr, String localDir, int threadcount, Context context,
			Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = new File(localDir, urlstr.substring(urlstr.lastIndexOf('/') + 1)).getPath();
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		this.db = DBConntection.getSQLiteDatabase(context);
		db.acquireReference(); // closeDB gives it back; the shared database stays open
	}

	public boolean isDownloading() {
		return state == DOWNLOADING;
	}

	/** Loads the saved parts of this URL or, the first time, creates the file and its parts. */
	public void getDownloadInfo() {
		infos = new ArrayList<long[]>();
		Cursor cursor = db.query(TB_NAME, new String[] { "thread_id", "start_pos", "end_pos",
				"compelete_size" }, "url=?", new String[] { urlstr }, null, null, "thread_id");
		while (cursor.moveToNext()) {
			infos.add(new long[] { cursor.getLong(0), cursor.getLong(1), cursor.getLong(2),
					cursor.getLong(3) });
		}
		cursor.close();
		if (!infos.isEmpty()) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			conn.setConnectTimeout(5000);
			long fileSize = conn.getContentLength();
			conn.disconnect();
			// getContentLength gives -1 when the header is absent; then, and for zero, infos ends
			// up empty and download starts no thread.
			if (fileSize <= 0) {
				throw new IOException("无法获取文件的大小");
			}
			File file = new File(localfile);
			file.getParentFile().mkdirs();
			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			// The file is sized up front so that each part can seek to its own offset.
			accessFile.setLength(fileSize);
			accessFile.close();
			// Example: fileSize 10 and threadcount 3 give range 3 and the parts 0–2, 3–5 and 6–9;
			// the last part takes the remainder.
			long range = fileSize / threadcount;
			for (int i = 0; i < threadcount; i++) {
				long end = i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1;
				long[] info = { i, i * range, end, 0 };
				ContentValues values = new ContentValues();
				values.put("thread_id", info[0]);
				values.put("start_pos", info[1]);
				values.put("end_pos", info[2]);
				values.put("compelete_size", 0);
				values.put("url", urlstr);
				db.insert(TB_NAME, null, values);
				infos.add(info);
			}
		} catch (IOException e) {
			e.printStackTrace();
			infos.clear();
		}
	}

	/** Starts one thread for each part that is not yet complete. */
	public synchronized void download() {
		if (infos == null || state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		for (long[] info : infos) {
			// Part 0–2 with 3 bytes done gives 0+3 > 2, so it is finished and gets no thread.
			if (info[1] + info[3] <= info[2]) {
				running++;
				new PartThread(info).start();
			}
		}
		// When every part is already complete, no thread runs, so state goes straight back to
		// INIT.
		if (running == 0) {
			state = INIT;
		}
	}

	public void pause() {
		state = PAUSE;
	}

	public void deleteInfo(String urlstr) {
		db.delete(TB_NAME, "url=?", new String[] { urlstr });
	}

	public void closeDB() {
		db.close();
	}

	private synchronized void partEnded() {
		// A pause is left as PAUSE, so isDownloading stays false either way.
		if (--running == 0 && state == DOWNLOADING) {
			state = INIT;
		}
	}

	private class PartThread extends Thread {
		private final long[] info;

		PartThread(long[] info) {
			this.info = info;
		}

		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				conn = (HttpURLConnection) new URL(urlstr).openConnection();
				conn.setConnectTimeout(5000);
				// Resumes in the middle of a part: for part 3–5 with 1 byte done, it requests
				// bytes=4-5 and seeks to 4.
				conn.setRequestProperty("Range", "bytes=" + (info[1] + info[3]) + "-" + info[2]);
				randomAccessFile = new RandomAccessFile(localfile, "rwd");
				randomAccessFile.seek(info[1] + info[3]);
				is = conn.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				while (state == DOWNLOADING && info[1] + info[3] <= info[2]
						&& (length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					info[3] += length;
					ContentValues values = new ContentValues();
					values.put("compelete_size", info[3]);
					// Saving after each chunk lets a later run resume from the last byte that was
					// written.
					db.update(TB_NAME, values, "thread_id=? and url=?",
							new String[] { String.valueOf(info[0]), urlstr });
					Message message = Message.obtain(mHandler, 1, 0, length, urlstr);
					message.sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
				// In finally, so every started thread lowers running, even when the connection
				// fails.
				partEnded();
			}
		}
	}
}
