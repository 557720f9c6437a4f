/*
 * Wraps a list of school entries with address, coordinates, three phone numbers and a user id.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ContactSchoolItemBean {
	
	public List<ContactSchoolItem> data;

	public class ContactSchoolItem{
		public String id;
		public String name;
		public String addr;
		/**
		 * Coordinates are boxed Doubles, so they can be null, and unboxing a null value throws.
		 */
		public Double postionX;
		public Double postionY;
		public String icon;
		public String tel1;
		public String tel2;
		public String tel3;
		public String userId;
	}
}
