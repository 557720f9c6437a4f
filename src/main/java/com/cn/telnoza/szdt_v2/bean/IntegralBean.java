/*
 * Holds point totals and task and consume amounts as ints, beside share and sign flags kept as
 * strings.
 */
package com.cn.telnoza.szdt_v2.bean;

public class IntegralBean {

	public int integral;
	public String isShare;
	public String isSign;
	public String shareFriend;
	public String shareApp;
	public int taskIntegral;
	public int consume;
	public String signIn;
}
