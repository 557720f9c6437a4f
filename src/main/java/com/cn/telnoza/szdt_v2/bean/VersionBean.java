/*
 * Plain data holder for version information, exposing four public String fields.
 */
package com.cn.telnoza.szdt_v2.bean;

public class VersionBean {
	public String url;
	public String msg;
	public String versionDes;
	public String versionNum;
}
