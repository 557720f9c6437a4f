/*
 * RongIM conversation-screen callbacks that handle none of the events. Each of the five methods
 * returns false, so per the class comment every portrait tap, message tap, link tap and long press
 * takes the library's default handling.
 */
package com.cn.telnoza.szdt_zh;

import android.content.Context;
import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/** 
 *@information   会话界面操作监听器（返回false走默认处理）
 * 
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {
	@Override
	public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
		return false;
	}
	@Override
	public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
		return false;
	}
	@Override
	public boolean onMessageClick(Context context, View view, Message message) {
		return false;
	}
	@Override
	public boolean onMessageLinkClick(Context context, String link) {
		return false;
	}
	@Override
	public boolean onMessageLongClick(Context context, View view, Message message) {
		return false;
	}
}
