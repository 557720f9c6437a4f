/*
 * Carries an error code and a list of comments, each with a user name, text, date and icon.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class HomeCommentBean {
	
	public String errorCode;
	public List<HomeCommentItem> commentData;
	
	public class HomeCommentItem{
		public String userName;
		public String userComm;
		public String commDate;
		public String userIcon;
		
		
	}

}
