/*
 * Wraps a list of course entries, each pairing a count string with a name.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ClassHourListBean {
	
	public List<ClassHourListItems> data;
	
	public class ClassHourListItems{
		public String courseNum;
		public String NAME;
	}

}
