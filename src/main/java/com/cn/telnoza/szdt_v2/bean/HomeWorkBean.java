/*
 * Holds a list of homework entries and one shared image path string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class HomeWorkBean {
	
	public List<HomeWork> data;
	public String imagePath;
	
	
	public class HomeWork{
		
		public String head;
		public String subject;
		public String time;
		public String descrip;
		public String name;
		/**
		 * images is a single String, not a list.
		 */
		public String images;
		public String contactId;
	}

}
