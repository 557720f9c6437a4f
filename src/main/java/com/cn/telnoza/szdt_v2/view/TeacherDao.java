/*
 * Stores, updates and lists teacher rows (userId, name, icon) in the teacher table of the
 * MyDBOpenHelper database. Each method gets the database from the helper, runs one statement and
 * closes it, so no connection is held between calls.
 */
package com.cn.telnoza.szdt_v2.view;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.telnoza.szdt_v2.bean.Teacher;

import java.util.ArrayList;
import java.util.List;

public class TeacherDao {

	private static final String TAG = "TeacherDao";
	private MyDBOpenHelper dbOpenHelper;

	public TeacherDao(Context context) {
		super();
		dbOpenHelper = new MyDBOpenHelper(context);
	}

	/**
	 * 添加一条教师信息
	 * @param teacherId
	 * @param username
	 * @param imgUrl
	 */
	public void add(String teacherId, String username, String imgUrl) {

		// Values are bound through placeholders. Nothing here checks for an existing userId, so
		// duplicates depend on the table schema.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("insert into teacher (userId,name,icon) values (?,?,?)",
					new Object[] { teacherId, username, imgUrl });
			db.close();
		}

	}

	/**
	 * 修改教师信息
	 * @param olduserId 原来的userId
	 * @param newname
	 * @param newicon
	 * @param newuserId
	 */
	public void update(String olduserId, String newname, String newicon, String newuserId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		if(db.isOpen()){
		// Rewrites name, icon and userId on every row whose userId equals olduserId; if no row
		// matches, the table is unchanged.
		db.execSQL("update teacher set name=? , icon=?,userId=? where userId=?", new Object[] {newname,newicon,newuserId,olduserId});
		db.close();
		}
	}

	
	/**
	 * 获取全部教师数据
	 */
	public List<Teacher> getAllTeachers() {
		// Stays null if the database is not open; otherwise a list is returned, which is empty
		// when the table has no rows.
		List<Teacher> teachers = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if(db.isOpen()){
			teachers = new ArrayList<Teacher>();
			String sql = "select * from teacher ";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Teacher teacher = new Teacher();
				// Columns are looked up by name, so their order in the table does not matter.
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String icon = cursor.getString(cursor.getColumnIndex("icon"));
				String id = cursor.getString(cursor.getColumnIndex("userId"));
				teacher.setName(name);
				teacher.setIcon(icon);
				teacher.setId(id);
				teachers.add(teacher);
			}
			cursor.close();
			db.close();
		}
		return teachers;
	}

}
