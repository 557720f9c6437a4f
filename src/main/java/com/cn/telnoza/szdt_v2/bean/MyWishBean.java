/*
 * Holds an error code, shared audio and image paths, and a list of wishes. Each wish has user,
 * date, sound, image, content and a comment count.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class MyWishBean {

	public String errorCode;
	public String audioPath;
	public String imagePath;
	public List<MyWishItem> wishData;
	
	public class MyWishItem{
		public String userName;
		public String userImg;
		public String wishDate;
		public String userSex;
		public String soundUrl;
		public String wishImage;
		public String wishContent;
		public String wishId;
		public String soundTime;
		public String type;
		/**
		 * The comment count is a String here, so parse it before arithmetic.
		 */
		public String tCommentCount;
	}
}
