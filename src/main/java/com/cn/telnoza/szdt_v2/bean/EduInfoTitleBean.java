/*
 * Holds two independent string lists, typeNo and title, and nothing here keeps their lengths
 * equal.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class EduInfoTitleBean {

	public List<String> typeNo;
	public List<String> title;
}
