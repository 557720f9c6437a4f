package com.cn.telnoza.szdt_v2.bean;

public class JpushBean {

	public String flag;// type 0 html5 1 详情
	public String url;// flag 0 url // flag 1 id

}
