/*
 * Carries vc and url strings, an error code, a message and a list of teachers with name, icon and
 * id.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class MyTeacherBean {

	public String vc;
	public String url;
	
	public String errorCode;
	public String msg;
	public List<MyTeacherTtem> data;
	
	public class MyTeacherTtem{
		public String username;
		public String icon;
		public String userId;
	}
}
