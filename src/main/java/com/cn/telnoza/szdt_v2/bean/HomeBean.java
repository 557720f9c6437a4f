/*
 * Holds home screen data: an error code plus lists of rotating images, menu columns and info
 * entries. Each list is typed by its own inner class.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, and all three inner element classes are Serializable too, so the whole payload can
 * be written out.
 */
public class HomeBean implements Serializable{
	
	private static final long serialVersionUID = 7594086313555141507L;
	public String errorCode;
	public List<RollImgs> rollImgs;
	public List<Menus> menus;
	public List<Infos> infos;
	
	/**
	 * These inner classes are non-static. Serializing any one item therefore also writes the
	 * HomeBean that encloses it.
	 */
	public class RollImgs implements Serializable{
		private static final long serialVersionUID = -2143058054814290468L;
		public String id;
		public String path;
		public String comment;
	}
	
	public class Menus implements Serializable{
		private static final long serialVersionUID = 7782230859847315583L;
		public String columnId;
		public String columnName;
	}
	
	public class Infos implements Serializable{
		private static final long serialVersionUID = -1136692895264737183L;
		public String latestImg;
		public String latestTitle;
		public String latestDes;
		public String latestDate;
		public String latestId;
		public int latestStepCount;
		public int latestTopCount;
		public int tCommentCount;
		public String isGood;
	}

}
