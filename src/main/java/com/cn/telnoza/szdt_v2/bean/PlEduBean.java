/*
 * Carries a list of comments and an error code typed int, where most beans here use a String.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class PlEduBean {

	public int errorCode;
	public List<CommList> commentData;

	public class CommList {
		public String userName;
		public String userComm;
		public String commDate;
		public String userIcon;
	}
}
