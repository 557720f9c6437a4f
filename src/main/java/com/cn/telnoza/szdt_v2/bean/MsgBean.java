/*
 * Wraps a single object, not a list, whose only field is a message string.
 */
package com.cn.telnoza.szdt_v2.bean;

public class MsgBean {
	
	public MsgSucc data;
	
	public class MsgSucc{
		public String msg;
	}
}
