/*
 * Carries an error code and a list of collected news items. Each item keeps its counts, title,
 * summary, image path and date as strings.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class ColNewsBean {

	public String errorCode;
	public List<ColNewsItem> data;
	
	public class ColNewsItem{
		public String collectionId;
		public String newsStepCount;
		public String newsTopCount;
		public String newsCommentCount;
		public String newsTitle;
		public String newsShortDes;
		public String newsImgPath;
		public String newsDate;
		public String newsId;
	}
}
