/*
 * Carries an error code and a message; the message field is spelled Msg, unlike msg elsewhere.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ErrorCodeBean {

	public String errorCode;
	public String Msg;
}
