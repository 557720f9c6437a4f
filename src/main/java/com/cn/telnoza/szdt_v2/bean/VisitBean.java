/*
 * Plain data holder for a list of contact entries; each VisitItem carries String fields plus
 * replies in the ReContent shape, one in recontent and a list in contactRContent.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class VisitBean {
	public List<VisitItem> data;
	
	/**
	 * This is a non-static inner class, so creating one outside the bean needs an enclosing
	 * VisitBean, as in bean.new VisitItem().
	 */
	public class VisitItem{
		public String contactAmount;
		public String contactDes;
		public String contactDesImg;
		public String contactId;
		public String contactImg;
		public String contactMark;
		public String contactSound;
		public String contactSoundTime;
		public String contactSubject;
		public String contactTId;
		public String contactTName;
		public String contactTime;
		public ReContent recontent;
		public List<ReContent> contactRContent;
		
		public class ReContent{
			public String content;
			public String fromto;
			public String soundTime;
			public String stuName;
			public String teachName;
			public String voice;
		}
	}
}
