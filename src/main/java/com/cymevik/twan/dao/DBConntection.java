package com.cymevik.twan.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the installed table that InstalledAppDao keeps, and download_info, in
 * which DownLoader keeps the parts of its downloads.
 */
public class DBConntection extends SQLiteOpenHelper {
	private static final String DB_NAME = "twan.db";
	private static SQLiteDatabase db;

	private DBConntection(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table installed (id text, appPackage text)");
		db.execSQL("create table download_info (thread_id integer, start_pos integer, "
				+ "end_pos integer, compelete_size integer, url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
		if (db == null || !db.isOpen()) {
			db = new DBConntection(context.getApplicationContext()).getWritableDatabase();
		}
		return db;
	}
}
