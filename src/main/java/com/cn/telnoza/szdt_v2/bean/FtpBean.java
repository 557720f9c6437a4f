/*
 * Groups connection settings as strings: credentials, base path, port, and image and audio paths.
 */
package com.cn.telnoza.szdt_v2.bean;

public class FtpBean {

	public String USERNAME;
	public String PASSWORD;
	public String BASE_PATH;
	/**
	 * The port is a String, so it must be parsed before use as a number.
	 */
	public String PORT;
	public String IMG_PATH;
	public String Aud_PATH;
}
