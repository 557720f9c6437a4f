/*
 * Holds a list of subjects. Each subject carries a list of dated scores and a list of detailed
 * score records.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ScoreBean {

	public List<ScoreItem> data;

	public class ScoreItem{

		public String subjectId;
		public String subject;
		public List<ScoreN> scoreNum;
		public List<ScoreL> scoreList;

		/**
		 * Nested inside the inner ScoreItem, so creating one needs a ScoreItem, which in turn
		 * needs a ScoreBean.
		 */
		public class ScoreN {
			public String date;
			public String score;
		}

		public class ScoreL{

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

}
