/*
 * Listens to RongIM message sending: onSend hands each outgoing message back unchanged, and
 * onSent, given the sent message and an error code, sorts the message by content type and logs the
 * body of text messages. Neither method keeps state between calls.
 */
package com.cn.telnoza.szdt_zh;

import com.lidroid.xutils.util.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/** 
 *@information   发送消息监听器
 * 
 */
public class MySendMessageListener implements RongIM.OnSendMessageListener {

	@Override
	public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
		if (message.getSentStatus() == Message.SentStatus.FAILED) {
			if ((sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_DISCUSSION)||(sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP)||(sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_CHATROOM)) {

			} else if((sentMessageErrorCode == RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST)) {

			}
		}
		// Branches on the content's runtime type; content of any other type matches none of the
		// branches.
		MessageContent messageContent = message.getContent();
		if (messageContent instanceof TextMessage) {//文本消息
			TextMessage textMessage = (TextMessage) messageContent;
			// Only text content is logged, with its body appended to the onSent-TextMessage
			// prefix.
			LogUtils.i("onSent-TextMessage:" + textMessage.getContent());
		} else if (messageContent instanceof ImageMessage) {//图片消息
			ImageMessage imageMessage = (ImageMessage) messageContent;
		} else if (messageContent instanceof VoiceMessage) {//语音消息
			VoiceMessage voiceMessage = (VoiceMessage) messageContent;
		} else if (messageContent instanceof RichContentMessage) {//图文消息
			RichContentMessage richContentMessage = (RichContentMessage) messageContent;
		}
		return false;
	}
	@Override
	public Message onSend(Message message) {
		// Returns the same instance it received, so the outgoing message passes through unchanged.
		return message;
	}
}
