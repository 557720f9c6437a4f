package com.cn.telnoza.szdt_v2.bean;

public class NoviceTaskBean {
	
	public String collection;//收藏
	public String zambia;//我点赞
	public String isCollection; //是否收藏0否1是
	public String isZambia;//是否点赞0否1是
	public String isPerfect;//是否完善个人信息0否1是
	public String perfect;//完善个人信息

}
