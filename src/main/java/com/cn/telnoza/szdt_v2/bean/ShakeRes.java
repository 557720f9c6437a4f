/*
 * Holds one wish as flat string fields, with its own error code and message plus audio and image
 * path strings.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ShakeRes {

	public String audioPath;
	public String soundUrl;
	public String soundTime;
	public String userImg;
	public String wishId;
	public String userSex;
	public String msg;
	public String imagePath;
	public String wishImage;
	public String wishContent;
	public String type;
	public String tCommentCount;
	public String wishDate;
	public String errorCode;
}
