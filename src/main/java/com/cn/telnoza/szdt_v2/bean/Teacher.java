/*
 * Plain data holder for a teacher record, with public id, name and icon fields and a setter for
 * each.
 */
package com.cn.telnoza.szdt_v2.bean;

/**
 * 教师信息(本地数据库teacher表)
 */
public class Teacher {

	public String id;// userId
	public String name;
	public String icon;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
