package com.cn.telnoza.szdt_v2.bean;

import java.util.List;

public class MyQsDetailBean2 {

	public String isCollection;
	public List<QsDetailItem2> data;

	public class QsDetailItem2 {
		public String ansContent;// 回答内容
		public String isGood;
		public String answerId;
		public String ansId;// 回答id
		public String zambiaId;// 提问id
		public String ansSound;// 语音
		public String ansUserImg;// 回答图片
		public String ansSoundTime;// 回答语音时长
		public String ansDate;// 回答时间
		public String name;// 回答人名称
		public String ansThu;// 同意数
		public int ansAgainst;// 反对数
		public String ansUserId;// 回答人id
		public int ansAgree;// 支持数
		public List<QsDetailItemChild2> child;
		public int isAdopt;
	}

	public class QsDetailItemChild2 {
		public String ansContent;// 回答内容
		public String answerId;
		public String ansId;// 回答id
		public String ansSound;// 语音
		public String ansUserImg;// 回答图片
		public String ansSoundTime;// 回答语音时长
		public String ansDate;// 回答时间
		public String name;// 回答人名称
		public String ansThu;// 同意数
		public int ansAgainst;// 反对数
		public String ansUserId;// 回答人id
		public int ansAgree;// 支持数
		public int isAdopt;
	}
}
