/*
 * Carries only an error code and a message string, both null until assigned.
 */
package com.cn.telnoza.szdt_v2.bean;

public class CommenBean {
	
	public String errorCode;
	public String msg;

}
