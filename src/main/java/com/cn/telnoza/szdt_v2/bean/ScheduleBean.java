/*
 * Wraps a list of schedule entries, each a time, date, subject name and teacher name.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ScheduleBean {
	
	public List<ScheduleItem> data;

	public class ScheduleItem{
		public String time;
		public String date;
		public String subjectName;
		public String teaName;
	}
}
