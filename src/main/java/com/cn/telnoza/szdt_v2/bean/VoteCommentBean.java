/*
 * Plain data holder pairing a basePath string with a list of comment items, each a flat set of
 * String fields.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class VoteCommentBean {
	public String basePath;
	public List<VoteCommentItem> data;
	
	public class VoteCommentItem{
		public String id;
		public String voteId;
		public String userId;
		public String userType;
		public String nickName;
		public String content;
		public String createTime;
		public String formatDate;
		public String icon;
	}
}
