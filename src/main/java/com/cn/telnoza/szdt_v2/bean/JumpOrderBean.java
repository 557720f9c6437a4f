/*
 * Carries an error code plus two option lists, subjects and school areas. Each option is an id and
 * name pair.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class JumpOrderBean {
	
	public String errorCode;
	public List<optSubjectsItem> optSubjects;
	public List<optSchoolAreaItem> optSchoolArea;
	
	public class optSubjectsItem{
		public String subjectId;
		public String subjectName;
	}
	
	public class optSchoolAreaItem{
		public String schoolAreaId;
		public String schoolAreaName;
	}

}
