/*
 * Carries a points value as a String and a list of invited phone numbers, each with a status.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class InviteFriendsBean {

	public String integral;
	public List<InviteFriendsItem> data;
	
	public class InviteFriendsItem{
		public String phone;
		public String statu;
	}
}
