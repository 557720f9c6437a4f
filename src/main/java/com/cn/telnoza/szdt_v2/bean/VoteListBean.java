/*
 * Plain data holder for a list of vote summaries; each VoteListItem holds only String fields, with
 * isover kept as text.
 */
package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class VoteListBean {
	public List<VoteListItem> data;
	
	public class VoteListItem{
		public String createTime;
		public String descript;
		public String title;
		public String isover;
		public String image;
		public String id;
		public String begintime;
		public String endtime;
	}
}
