/*
 * SQLite helper for teacher.db, holding one teacher table with userId, name and icon text columns
 * and an autoincrement key.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 教师信息数据库,供TeacherDao使用
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "teacher.db";
	private static final int VERSION = 1;

	public MyDBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table teacher (_id integer primary key autoincrement, userId text, name text, icon text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored rows are lost.
		db.execSQL("drop table if exists teacher");
		onCreate(db);
	}
}
