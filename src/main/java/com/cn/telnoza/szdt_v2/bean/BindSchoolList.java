/*
 * Holds bound student accounts as a list of entries, with a separate account count string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class BindSchoolList {
	
	public List<BindSchoolItem> Accountlist;
	public String accountNum;

	public class BindSchoolItem{
		public String isMain;
		public String stuName;
		public String stuId;
		public String stuUserName;
	}
}
