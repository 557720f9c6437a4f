/*
 * Holds an appointment list and an error code as public fields with no logic.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class AptBean {

	public String errorCode;
	public List<AptItem> auditionData;
	
	public class AptItem{
		public String aptId;
		public String aptTime;
		public String aptSureTime;
		public String aptSubject;
		public String aptState;
		
	}
}
