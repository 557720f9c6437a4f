/*
 * Wraps a list of user center entries.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class UCInfoBean {
	
	public List<UCInfoItem> data;
	
	public class UCInfoItem{
		/**
		 * Points and the remaining-hours text are Strings here, while reply, question and unread
		 * message counts are ints.
		 */
		public String integral;
		public String bindName;
		public int reAnswCount;//回答问题
		public int quesAnswCount;//提题
		public int mesCount;//未读消息
		public String isSign;//是否签到
		public String coureStr;//剩余课时
		public String infoId;//资讯id 0代表没有
	}

}
