/*
 * Holds an error code, one wish and that wish's comment list.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ShakeCommentBean {
	
	public String errorCode;
	public WishData wishData;
	public List<WishComm> wishComData;
	
	/**
	 * Has the fields of ShakeRes minus the audio and image paths, including its own errorCode and
	 * msg separate from the outer errorCode.
	 */
	public class WishData{
		
		public String soundUrl;
		public String soundTime;
		public String userImg;
		public String wishId;
		public String userSex;
		public String msg;
		public String wishImage;
		public String wishContent;
		public String type;
		public String tCommentCount;
		public String wishDate;
		public String errorCode;
		
	}
	
	public class WishComm{

		public String userImg;
		public String userComm;
		public String userSex;
		public String commDate;
	}

}
