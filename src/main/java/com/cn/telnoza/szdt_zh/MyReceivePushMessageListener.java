/*
 * Receives push messages from the RongIM client and returns false for each one without reading it.
 */
package com.cn.telnoza.szdt_zh;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

/** 
 *@information   推送消息接收监听器
 * 
 */
public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {
	@Override
	public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
		return false;
	}
}
