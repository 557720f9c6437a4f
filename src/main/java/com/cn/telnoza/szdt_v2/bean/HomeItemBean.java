/*
 * Holds an error code, a list of state entries and a list of images. The entry fields match
 * HomeBean.Infos, and the image fields match RollImgs.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class HomeItemBean {

	public String errorCode;
	public List<ListData> schoolStateData;
	public List<ImageData> imageData;
	
	public class ListData{
		public String latestId;
		public String latestTitle;
		public String latestDate;
		public String latestDes;
		public String latestImg;
		/**
		 * Counts here are ints, unlike the string counts used in several other beans in this
		 * package.
		 */
		public int latestStepCount;
		public int latestTopCount;
		public int tCommentCount;
		public String isGood;
	}
	
	public class ImageData {
		public String id;
		public String path;
		public String comment;
	}
}
