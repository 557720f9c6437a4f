/*
 * Holds one user's profile reply: error code, names, ids, type, binding state, head image, points,
 * a comment and several flag strings.
 */
package com.cn.telnoza.szdt_v2.bean;

public class UserInfoBean {

	public String errorCode;
	public String name;
	public String nickName;
	public String stuId;
	public String type;
	public String isBinding;
	public String userId;
	public String userHeadImage;
	/**
	 * Points arrive as a String, so parse them before doing arithmetic.
	 */
	public String integral;
	public String teachComment;
	public String msg;
	public String isPerfect;// 完善个人信息0否1是
	public String isCollection; // 是否收藏0否1是
	public String isZambia;// 是否点赞0否1是
	public String consume;//课时数
}
