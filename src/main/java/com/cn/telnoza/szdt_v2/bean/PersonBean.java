/*
 * Wraps a list of people, each a nickname, id and icon.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class PersonBean {

	public List<PersonItem> data;

	public class PersonItem {
		public String nickName;
		public String id;
		public String icon;
	}
}
