/*
 * Wraps a list of messages, each with a title, time, images string, id and description.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class MessageBean {
	public List<MessageItem> data;
	
	public class MessageItem{

		public String title;
		public String mesTime;
		public String imgs;
		public String id;
		public String mesDesc;
	}
}
