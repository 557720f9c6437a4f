/*
 * Holds a list of question entries together with one shared audio path string and one shared image
 * path string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

public class CommNewQues {
	
	public List<NewQue> questionData;
	public String audioPath;
	public String imagePath;
	
	/**
	 * Non-static inner class, so each NewQue instance is bound to an enclosing CommNewQues object.
	 */
	public class NewQue implements Serializable{
		
		/**
		 * Pins the serialized form's version, so changing it makes previously written items
		 * unreadable.
		 */
		private static final long serialVersionUID = 3460412739933876278L;
		public String myQsId;
		public String myQsCon;
		public String myQsThu;
		public String myQsSoundTime;
		public String myQsSound;
		public String myQsUserId;
		public String myQsReplyCount;
		public String myQsInte;
		public String myQsIsSol;	
		public String name;
		public String icon;
		public String myQsDate;
		public String type;
		public String myQsUserType;
		public String isCollection;
	}
}
