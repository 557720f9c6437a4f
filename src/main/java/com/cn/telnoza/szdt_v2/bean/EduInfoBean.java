/*
 * Carries an error code and a list of info items. Each item has a title, image, summary, date, a
 * flag string and int up, down and comment counts.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class EduInfoBean {
	
	public String errorCode;
	public List<EduInfo> consultData;
	
	public class EduInfo{
		public String etItemId;
		public String etItemImg;
		public String etItemTitle;
		public String etItemShortDes;
		public int etItemUp;
		public int etItemDown;
		public int etItemComm;
		public String etItemDate;
		public String isGood;
	}

}
