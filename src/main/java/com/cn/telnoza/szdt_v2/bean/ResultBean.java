/*
 * Carries only an error code string and no other field.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ResultBean {

	public String errorCode;
	
}
