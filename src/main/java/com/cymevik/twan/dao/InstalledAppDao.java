/*
 * Keeps the installed table, which pairs a game id with an app package name, behind one shared
 * instance created on first use under a class lock. add writes a row, delete removes rows by
 * package, and list reads every row back into GameInfo objects.
 */
package com.cymevik.twan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymevik.twan.bo.GameInfo;

import java.util.ArrayList;

public class InstalledAppDao {

	private static final String TB_NAME = "installed";
	private SQLiteDatabase db;
	private static InstalledAppDao dao;

	private InstalledAppDao(Context con) {
		db = DBConntection.getSQLiteDatabase(con);
	}

	public static InstalledAppDao getInstance(Context con) {
		if (dao == null) {
			synchronized (InstalledAppDao.class) {
				if (dao == null) {
					dao = new InstalledAppDao(con);
				}
			}
		}
		return dao;
	}

	public boolean add(GameInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getGameid());
		values.put("appPackage", info.getAppPackage());
		// SQLite insert returns -1 on failure, so false means nothing was stored.
		return db.insert(TB_NAME, null, values) != -1;
	}

	public boolean delete(GameInfo info) {
		// Removes every row with that package, and gives true when at least one was removed.
		return db.delete(TB_NAME, "appPackage=?",
				new String[] { info.getAppPackage() }) != 0;
	}

	public ArrayList<GameInfo> list() {
		String sql = "select * from installed";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<GameInfo> infos = cursor2Gameinfo(cursor);
		cursor.close();
		return infos;
	}

	private ArrayList<GameInfo> cursor2Gameinfo(Cursor cursor) {
		ArrayList<GameInfo> infos = new ArrayList<GameInfo>();
		// Walks the rows in query order, so an empty table gives an empty list.
		while (cursor.moveToNext()) {
			GameInfo info = new GameInfo();
			info.setAppPackage(cursor
					.getString(cursor.getColumnIndex("appPackage")));
			info.setGameid(cursor.getString(cursor.getColumnIndex("id")));
			infos.add(info);
		}
		return infos;
	}
}
