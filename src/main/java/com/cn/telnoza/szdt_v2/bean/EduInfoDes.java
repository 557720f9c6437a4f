/*
 * Holds one item's up, down and comment counts as ints, plus a URL and two flag strings.
 */
package com.cn.telnoza.szdt_v2.bean;

public class EduInfoDes {
	
	public int etItemUp;
	public int etItemDown;
	public int etItemComm;
	public String url;
	public String isGood;
	public String isCollection;
}
