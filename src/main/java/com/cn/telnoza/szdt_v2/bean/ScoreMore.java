/*
 * Wraps a list of score records with the same fields as ScoreBean.ScoreItem.ScoreL, without the
 * per-subject grouping.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ScoreMore {
	
	public List<ScoreM> scoreList;
	
	
	public class ScoreM{
		
		public String id;
		public String subjectName;
		public String scoreTnum;
		public String score;
		public String testTimeS;
		public String scoreNum;
		public String scoreId;
		public String scoreDate;
	}

}
