/*
 * Wraps a list of entries that each hold one message string, the same shape as CommenMsg.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class SuccessBean {
	
	public List<Success> data;
	
	public class Success{
		
		public String msg;
	}

}
