/*
 * Wraps one score detail object whose fields are all strings: id, images, subject, content, time,
 * user name and score.
 */
package com.cn.telnoza.szdt_v2.bean;

public class ScoreDesBean {
	
	public ScoreInfo scoreInfo;
	
	public class ScoreInfo{
		public String id;
		public String scoreImg;
		public String subjectName;
		public String tContent;
		public String tTime;
		public String tImg;
		public String tUserName;
		public String score;
	}

}
