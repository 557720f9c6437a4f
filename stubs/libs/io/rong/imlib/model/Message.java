// Stand-in for the RongCloud IM message model: the IM service can't be had here; a message has content and a sent status.
package io.rong.imlib.model;

public class Message {
	private MessageContent content;
	private SentStatus sentStatus;

	public MessageContent getContent() {
		return content;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public enum SentStatus {
		FAILED
	}
}
