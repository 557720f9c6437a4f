// Stand-in for the RongCloud IM client: the IM service can't be had here. An instance stands for a connection
// made by RongIM.connect; the nested callback and listener types are those the app implements.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {
	public abstract static class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public enum ErrorCode {
		UNKNOWN
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage);
	}
}
