/*
 * Holds one content item's step, top and comment counts as ints, plus a URL and two flag strings.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ColumnContentBean {
	public int latestStepCount;
	public int latestTopCount;
	public int tCommentCount;
	public String url;
	public String isGood;
	public String isCollection;
}
