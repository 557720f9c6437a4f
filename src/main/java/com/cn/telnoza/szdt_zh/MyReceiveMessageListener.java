/*
 * Answers every incoming RongIM message with false, leaving both the message and the int unread.
 */
package com.cn.telnoza.szdt_zh;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
	@Override
	public boolean onReceived(Message message, int i) {
		return false;
	}
}
