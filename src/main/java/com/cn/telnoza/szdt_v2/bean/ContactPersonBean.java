/*
 * Holds a list of contact people, with top-level vc and url strings beside it.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ContactPersonBean{

	public String vc;
	public String url;
	public List<ContactPersonTtem> data;
	
	public class ContactPersonTtem{
		public String username;
		public String icon;
		public String descript;
		public String statu;
		public String seniority;
		public String userId;
		public String onBTime;
		public String onETime;
		/**
		 * Tags are a String array that may be null or empty, so check before indexing.
		 */
		public String[] tag;
	}

}
