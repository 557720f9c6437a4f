/*
 * Serializable holder for one vote's details: String fields plus a list of comments and a list of
 * options. The outer class and both inner classes declare fixed serialVersionUIDs, so the
 * serialized class identity stays the same when fields are edited.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

public class VoteItemDetailBean implements Serializable {
	private static final long serialVersionUID = 4419807147589789072L;
	public String descript;
	public String content;
	public String createtime;
	public List<CommentList> commentList;
	public String iconBase;
	public String canVote;//是否已投票
	public String modelText;
	public String title;
	public String allPeople;//投票总人数
	public String image;
	public String id;
	public String optiontype;//投票种类
	public String begintime;
	public List<Options> options;//投票的选项
	public String endtime;
	public String votemodel;
	public String process;
	public String votetype;
	
	/**
	 * This has the same nine fields as VoteCommentBean.VoteCommentItem but is a separate type. As
	 * a non-static inner class it holds its enclosing VoteItemDetailBean, so serializing it also
	 * writes that outer object, which therefore has to stay Serializable.
	 */
	public class CommentList implements Serializable{
		private static final long serialVersionUID = -4900044314212008080L;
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
	
	/**
	 * The same inner-class rule as CommentList applies here: each option carries its enclosing
	 * bean when serialized.
	 */
	public class Options implements Serializable{
		private static final long serialVersionUID = 275450087217958290L;
		public String oDescript;
		public String count;
		public String cOptionId;
		public String oImage;
		public String oId;
	}
}
