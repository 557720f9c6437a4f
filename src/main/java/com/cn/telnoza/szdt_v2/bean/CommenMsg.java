/*
 * Wraps a list of entries that each hold one message string.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class CommenMsg {

	public List<CommenMsgItem> data;
	
	public class CommenMsgItem{
		public String msg;
	}
}
