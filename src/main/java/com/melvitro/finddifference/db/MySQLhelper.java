/*
 * Opens the game's SQLite database and defines its single table, which stores a package name and
 * an integer picture value per row under an auto-increment key.
 */
package com.melvitro.finddifference.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLhelper extends SQLiteOpenHelper {
	public static final String dbName = "FindDiffDB";
	public static final String TABLE_NAME = "PackPic";
	public static final String ID = "_id";
	public static final String PACKAGE_NAME = "packageName";
	public static final String NOW_PIC = "nowPic";
	
	public MySQLhelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
				/* 主键，INTEGER类型 ，自增 */
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				/* 包名 */
				+ PACKAGE_NAME + " VARCHAR," + NOW_PIC + " INTEGER"
				+ ")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only reruns the create statement, and because it uses IF NOT EXISTS, an existing table
		// keeps its old columns and rows across a version change.
		onCreate(db);
	}

}
