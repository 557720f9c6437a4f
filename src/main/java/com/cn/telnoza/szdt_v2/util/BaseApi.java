/*
 * Server endpoint addresses for the app, held as public string constants, each made by appending a
 * path to one shared base address, plus one numeric constant. Nothing here sends a request;
 * callers read these values and add their own query or form data. Every field is static final and
 * built only from literals, so each is a compile-time constant that the Java compiler copies into
 * the classes that use it. An edit here therefore reaches those callers only after they are
 * recompiled too. A few addresses end in a question mark or an open parameter, and that ending
 * decides how callers must append their arguments.
 */
package com.cn.telnoza.szdt_v2.util;

/**
 * Serves only as a namespace for constants: it declares no methods and no instance state, so
 * nothing needs to create it.
 */
public class BaseApi {
	/**
	 * Shared prefix of every address below. It holds scheme and host with no trailing slash, so
	 * each path that follows supplies its own leading slash.
	 */
	public static final String BASE_URL = "https://api.school-portal.example";

	/**
	 * 共用接口
	 */
	// 检查版本更新
	public static final String CHECK_UPDATE = BASE_URL + "/interface/auser/checkUpdate.do";

	// 学校目录
	public static final String CONTACT_SCHOOLL = BASE_URL + "/interface/acontact/loadData.do?";

	// 获取token
	public static final String GET_TOKEN = BASE_URL + "/interface/rongcloud/getToken.do?";

	// 根据IM用户id查询IM用户信息
	public static final String QUERY_PERSON = BASE_URL + "/interface/rongcloud/queryInfoByRIds.do?";
	// 提交试听预约
	public static final String SUBMIT_ORDER = BASE_URL + "/interface/aAudition/addAudition.do?";
	/**
	 * The only int among the constants. It is not joined into any address here, so any request
	 * that needs it must have it added by the caller.
	 */
	public static final int SCHOOL_ID = 18;

	/**
	 * 登陆注册接口
	 */
	// 登陆
	public static final String LOGIN = BASE_URL + "/interface/auser/login_2.do";
	// 退出
	public static final String LOGOUT = BASE_URL + "/interface/iuser/logout.do";
	// 注册
	public static final String REG = BASE_URL + "/interface/auser/registerAccount.do";
	// 注册联网校验
	// 校验手机号码是否注册
	public static final String CHECK_IS_PHONE_NUM_REGISTERED = BASE_URL + "/interface/auser/checkTel.do";
	// 校验用户是否注册
	public static final String CHECK_USER_REGISTER = BASE_URL + "/interface/auser/checkUserRegister.do";
	// 校验验证码
	public static final String CHECK_TEL = BASE_URL + "/interface/auser/checkAppTel.do";
	// 修改密码
	public static final String CG_PASS = BASE_URL + "/interface/auser/setNewPwd.do";

	/**
	 * Sits under the same rongcloud path as GET_TOKEN and QUERY_PERSON but, unlike those two, has
	 * no trailing question mark, so a caller that builds a query string must add the separator
	 * itself.
	 */
	public static final String GET_Customer = BASE_URL + "/interface/rongcloud/queryCustomerService.do";

	/**
	 * 招生简章
	 */
	// 条目列表
	public static final String HOME = BASE_URL + "/interface/auser/index.do";

	/**
	 * 个人中心
	 */
	// 个人中心处理
	public static final String UC_INFO = BASE_URL + "/interface/auser/personalCenter.do";
	// 绑定学校账号
	public static final String ADD_BIND_SCHOOL = BASE_URL + "/interface/iuser/bindingAccount_2.do";
	// 修改昵称
	public static final String CG_NICK_NAME = BASE_URL + "/interface/auser/updateAppName.do";

	// 解除绑定
	public static final String UNBIND_SCHOOL = BASE_URL + "/interface/iuser/removeBinding_2.do";

	// 获取已绑定列表学校
	public static final String BIND_SCHOOL_LIST = BASE_URL + "/interface/auser/queryBindingAccount.do";

	// 切换绑定账号
	public static final String CG_BIND_SCHOOL = BASE_URL + "/interface/iuser/changeMainAccount_2.do";

	/**
	 * 招生课程
	 */
	// 列表
	public static final String COLUMN_DETAIL = BASE_URL + "/interface/AschoolState/jumpSchoolStateInfo.do";
	/**
	 * Differs from COLUMN_DETAIL only in the last path segment, and both belong to the same
	 * AschoolState group as the list and comment endpoints nearby.
	 */
	public static final String STATE_DETAIL = BASE_URL + "/interface/AschoolState/SchoolStateInfoUrl.do";
	// 列表条目
	public static final String HOME_COLUMN_ITEM = BASE_URL + "/interface/AschoolState/querySchoolStateList.do";

	/**
	 * Holds the same string as EDU_COLLECTION, so both names reach one endpoint; because they are
	 * separate literals, a path change must be made in both places.
	 */
	public static final String HOME_COLLECT = BASE_URL + "/interface/aCollection/saveCollectAV2.do";

	// 列表条目点赞
	public static final String HOME_ITEM_DC = BASE_URL + "/interface/AschoolState/addZambia.do";
	// 列表条目评论
	public static final String HOME_ADD_COMMENT = BASE_URL + "/interface/AschoolState/addSchoolStateComm.do";

	// 列表条目评论列表
	public static final String HOME_COMMENT_LIST = BASE_URL + "/interface/AschoolState/querySchoolStateComm.do";

	/**
	 * 试听预约
	 */
	// 跳转至试听预约页
	public static final String JUMP_ORDER = BASE_URL + "/interface/aAudition/jumpAudition.do";

	// 我的试听预约列表
	public static final String MY_APT = BASE_URL + "/interface/aAudition/queryMyAudition.do";

	// 下载页分享路径
	public static final String DOWNLOAD = BASE_URL + "/download/downloadPage.do?schoolId=";

	/**
	 * Points to the same page as DOWNLOAD but without its open schoolId parameter. Appending 18 to
	 * DOWNLOAD gives BASE_URL plus "/download/downloadPage.do?schoolId=18", while this form leaves
	 * the query to the caller.
	 */
	public static final String SHARE_URL = BASE_URL + "/download/downloadPage.do";

	// 课程表
	public static final String SCHEDULE = BASE_URL + "/interface/astudent/loadCourseData.do";
	// 作业
	public static final String HOMEWORW = BASE_URL + "/interface/astudent/loadHomeworkData.do";
	// 上传头像
	public static final String UPDATE_HEADER_IMG = BASE_URL + "/interface/astudent/updateHeadImg.do";
	// 获取老师
	public static final String GET_TEACHER = BASE_URL + "/interface/istudent/teacherList.do?";
	// 成绩列表
	public static final String SCORELIST = BASE_URL + "/interface/astudent/queryScoreList.do";
	// 成绩详情
	public static final String SCORE_DES = BASE_URL + "/interface/astudent/queryScoreInfo.do";
	// 成绩升降状态
	public static final String SCORECHANGE = BASE_URL + "/interface/astudent/queryResultsChange.do";
	// 课程回访
	public static final String VISIT_LIST = BASE_URL + "/interface/acallback/callBackListV2.do";
	/**
	 * Uses the auser path even though it sits among the acallback endpoints around it.
	 */
	public static final String CHECK_BLACK_LIST = BASE_URL + "/interface/auser/isBlacklistV2.do";
	/**
	 * VISIT_LIST, this, VISIT_REPLY and RATE further down all use the acallback path with a V2
	 * suffix, so they move together if that path changes.
	 */
	public static final String VISIT_DES = BASE_URL + "/interface/acallback/callBackDetailV2.do";
	public static final String VISIT_REPLY = BASE_URL + "/interface/acallback/replyV2.do";// 回访

	// 投票

	public static final String VOTE_LIST = BASE_URL + "/interface/avote/voteList.do";
	/**
	 * The vote group shares the avote path, except VOTE_SHARE, which lives under iuser.
	 */
	public static final String VOTE_ITEM_DETAIL = BASE_URL + "/interface/avote/voteInfo.do";
	public static final String VOTE_COMMENT = BASE_URL + "/interface/avote/comment.do";
	public static final String VOTE_COMMENT_LIST = BASE_URL + "/interface/avote/loadCommentData.do";
	public static final String VOTE = BASE_URL + "/interface/avote/vote.do";
	/**
	 * Ends in an open voteId parameter, so the caller appends only the id. Appending 42 gives
	 * "...shareVotePage.do?voteId=42".
	 */
	public static final String VOTE_SHARE = BASE_URL + "/interface/iuser/shareVotePage.do?voteId=";
	/**
	 * Coupon addresses are split between this block and the user-system block further down, and
	 * all of them use the acoupons path.
	 */
	public static final String COMM_COUPONING = BASE_URL + "/interface/acoupons/queryCouponsList.do";
	public static final String COMM_COUPON_END = BASE_URL + "/interface/acoupons/queryCouponsEndList.do";
	public static final String COMM_QUE = BASE_URL + "/interface/aCommunity/jumpIcomm.do";
	public static final String CLASS_LIST = BASE_URL + "/interface/astudent/queryCourseData.do";
	public static final String EDUINFO = BASE_URL + "/interface/aCommunity/jumpConsult.do";
	public static final String EDUINFO_DETAILS = BASE_URL + "/interface/aCommunity/jumpConsultInfo.do";
	public static final String COUPONS_SHARE = BASE_URL + "/interface/acoupons/jumpAppCoupons.do";
	public static final String COUPONS_USE = BASE_URL + "/interface/acoupons/updateCouponsUserStatus.do";
	public static final String COUPOS_HISTORY = BASE_URL + "/interface/acoupons/queryCouponsUserHistoryList.do";
	/**
	 * Shares the acallback path and V2 suffix with the visit endpoints above, although it is
	 * declared apart from them.
	 */
	public static final String RATE = BASE_URL + "/interface/acallback/callBackRateV2.do";
	// 聊天相关
	public static final String FTPMSG = BASE_URL + "/interface/aquestion/getFTPInfo.do";
	// 我的收藏相关
	public static final String MY_COL_TOPIC = BASE_URL + "/interface/aCollection/questionListAV2.do";
	public static final String MY_COL_NEWS = BASE_URL + "/interface/aCollection/infoListAV2.do";
	public static final String EDU_COLLECTION = BASE_URL + "/interface/aCollection/saveCollectAV2.do";
	/**
	 * Same string as CANCEL_COLLECT below, so deleting a collection through either name reaches
	 * one endpoint.
	 */
	public static final String EDU_DELE = BASE_URL + "/interface/aCollection/deleteCollectAV2.do";
	public static final String CANCEL_COLLECT = BASE_URL + "/interface/aCollection/deleteCollectAV2.do";

	public static final String EDU_LIST = BASE_URL + "/interface/aCommunity/queryConsultList.do";
	public static final String EDU_ZAM = BASE_URL + "/interface/aCommunity/addZambia.do";
	public static final String EDU_PL = BASE_URL + "/interface/aCommunity/addConsultComm.do";
	public static final String EDU_PL_LIST = BASE_URL + "/interface/aCommunity/queryConsultComm.do";

	/**
	 * Same string as EDUINFO_DETAILS above, so these two names cannot be told apart by address.
	 */
	public static final String EDUINFO_DES = BASE_URL + "/interface/aCommunity/jumpConsultInfo.do";
	// 上传语音或图片
	public static final String REQUES = BASE_URL + "/interface/aCommunity/uploadAudioOrImg.do";
	/**
	 * Same file name as REQUES but under aquestion rather than aCommunity, so uploads must pick
	 * the constant that matches their module.
	 */
	public static final String RELE_YY = BASE_URL + "/interface/aquestion/uploadAudioOrImg.do";

	/**
	 * The wish endpoints all use the aCommunity path and carry no query separator, so callers add
	 * their own.
	 */
	public static final String SAVEWISH = BASE_URL + "/interface/aCommunity/saveWish.do";
	public static final String FINDWISH = BASE_URL + "/interface/aCommunity/findWish.do";
	public static final String TALKWISH = BASE_URL + "/interface/aCommunity/talkWish.do";
	public static final String MYWISHLIST = BASE_URL + "/interface/aCommunity/myWish.do";
	public static final String WISHDETAILS = BASE_URL + "/interface/aCommunity/wishComInfo.do";
	public static final String DELEWISH = BASE_URL + "/interface/aCommunity/deleteWish.do";
	// 问答模块
	// 校本问答
	public static final String QUESSCHOOL = BASE_URL + "/interface/aquestion/queryQuestion.do";
	/**
	 * QUESSCHOOL, this, SEARCHQUES, MY_QS and MY_ANS are the same address. Whatever separates
	 * these requests must come from the data that callers send with them.
	 */
	public static final String QUESALL = BASE_URL + "/interface/aquestion/queryQuestion.do";// 全网问答
	public static final String SEARCHQUES = BASE_URL + "/interface/aquestion/queryQuestion.do";// 搜索问答

	// ============userTask====================//
	public static final String NOVICE_TASK = BASE_URL + "/interface/auser/userTaskInfo.do";
	// ==== message===========//
	public static final String MESSAGE_LIST = BASE_URL + "/interface/ames/loadData.do";
	public static final String MESSAGE_DETAIL = BASE_URL + "/interface/ames/messageInfo";
	public static final String RECENTMESSAGE = BASE_URL + "/interface/.....";
	public static final String SIGN_IN = BASE_URL + "/interface/auser/signIn.do";
	// 修改密码
	public static final String CHECK_PASS = BASE_URL + "/interface/auser/validationOldPwd.do";
	/**
	 * Sits beside CHECK_PASS under auser and differs from CG_PASS, which targets setNewPwd, so the
	 * two password flows use different endpoints.
	 */
	public static final String UPDATE_PASS = BASE_URL + "/interface/auser/updatePass.do";

	// 问答相关
	public static final String QS_REPLY = BASE_URL + "/interface/aquestion/replay.do";
	public static final String MY_QS = BASE_URL + "/interface/aquestion/queryQuestion.do";
	public static final String RELEASE = BASE_URL + "/interface/aquestion/release.do";
	/**
	 * Same string as QUES_DES_ZAM, so both like actions go to one endpoint.
	 */
	public static final String MY_QS_DC = BASE_URL + "/interface/aquestion/zambia.do";
	public static final String MY_QS_DETAIL = BASE_URL + "/interface/aquestion/queryAllAnswerByQues.do";
	public static final String QUES_DES_ZAM = BASE_URL + "/interface/aquestion/zambia.do";
	public static final String QUES_DES_CAN = BASE_URL + "/interface/aquestion/cancelZambia.do";
	/**
	 * Same string as QUES_DES_CAN, mirroring the MY_QS_DC and QUES_DES_ZAM pair for cancelling a
	 * like.
	 */
	public static final String MY_QS_CDC = BASE_URL + "/interface/aquestion/cancelZambia.do";
	public static final String MY_ANS = BASE_URL + "/interface/aquestion/queryQuestion.do";
	public static final String ADOPT = BASE_URL + "/interface/aquestion/adopt.do";
	/**
	 * This and DEL_MY_QS use the iquestion path, while the rest of the question group uses
	 * aquestion.
	 */
	public static final String DEL_MY_ANS = BASE_URL + "/interface/iquestion/ignoreQuestion.do";
	public static final String DEL_MY_QS = BASE_URL + "/interface/iquestion/delQuestion.do";

	/**
	 * 用户系统
	 */
	// 退出时清空用户消息列表
	public static final String EMPTY_MESSAGE = BASE_URL + "/interface/auser/emptyMsg.do";
	// 意见反馈
	public static final String FEED_BACK = BASE_URL + "/interface/afeedback/saveFeedback.do";
	// 设备信息
	public static final String DEVICE_INFO = BASE_URL + "/interface/iappstatistics/saveInstallInfo.do";
	// 抵用券
	public static final String COUPONS_DESTALS = BASE_URL + "/interface/acoupons/queryCouponsUserInfo.do";
	/**
	 * With COUPONS_DESTALS, COUPONS_DE and COUPONS_ADD, this forms a second coupon block on the
	 * same acoupons path as the coupon constants declared earlier.
	 */
	public static final String COUPONS_NO_USE = BASE_URL + "/interface/acoupons/queryCouponsUserList.do";
	public static final String COUPONS_DE = BASE_URL + "/interface/acoupons/queryCouponsInfo.do";
	public static final String COUPONS_ADD = BASE_URL + "/interface/acoupons/addCouponsUser.do";

	// 服务协议
	public static final String SERVICES_AGREEMENT = BASE_URL + "/interface/iuser/servicesAgreement.do";
	// 积分相关
	public static final String INTEGRAL = BASE_URL + "/interface/auser/integralInfo.do";
	/**
	 * This and INTEGRAL_SHARE_APP use the iuser path, while INTEGRAL above uses auser.
	 */
	public static final String INVITE_RRECORD = BASE_URL + "/interface/iuser/inviteRecord.do";// 邀请记录
	public static final String INTEGRAL_SHARE_APP = BASE_URL + "/interface/iuser/shareApp.do";// 分享给朋友
}
