/*
 * Holds a list of question items with shared audio and image path strings. The item fields are the
 * same set as in CommNewQues.NewQue.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

public class MyQsBean {

	public String audioPath;
	public String imagePath;
	public List<MyQsItem> data;
	
	public class MyQsItem implements Serializable{
		
		/**
		 * Uses the same value as NewQue. Because the class names differ, the shared number does
		 * not let one class read the other's streams.
		 */
		private static final long serialVersionUID = 3460412739933876278L;
		public String myQsUserId;
		public String myQsId;
		public String name;
		public String icon;
		public String myQsDate;
		public String myQsCon;
		public String type;
		public String myQsThu;
		public String myQsSoundTime;
		public String myQsUserType;
		public String myQsSound;
		public String myQsReplyCount;
		public String myQsInte;
		public String myQsIsSol;
		public String isCollection;
	}
}
