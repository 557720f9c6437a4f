/*
 * Carries an error code and a list of column entries, each an id and a name.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class EduInfoItemBean {
	
	public String errorCode;
	public List<EduInfoItem> itemsData;
	
	public class EduInfoItem{
		public String columnId;
		public String columnName;
		
	}
	
}
