// Stand-in for the RongCloud IM kit: the IM service and its UI can't be had here. connect answers from the
// token (non-empty: onSuccess with the token as user id; empty: onError) on the main looper; listeners and
// providers are kept; startPrivateChat/startConversationList open the app's own activities through the
// manifest's rong://<package>/conversation/... and /conversationlist intent filters.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();
	private static Context appContext;
	private static RongIMClient client;
	private static UserInfoProvider userInfoProvider;
	private static RongIMClient.OnReceivePushMessageListener receivePushMessageListener;
	/**
	 * Kept but never called here, since no message ever arrives; the RongCloud kit calls these
	 * listeners for incoming messages and pushes.
	 */
	private static RongIMClient.OnReceiveMessageListener receiveMessageListener;
	private static ConversationBehaviorListener conversationBehaviorListener;
	private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> extendProviders =
			new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
	private OnSendMessageListener sendMessageListener;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(token)) {
					client = null;
					if (callback != null) {
						callback.onError(RongIMClient.ErrorCode.UNKNOWN);
					}
				} else {
					client = new RongIMClient();
					if (callback != null) {
						callback.onSuccess(token);
					}
				}
			}
		});
	}

	/**
	 * isCacheUserInfo is ignored here; in the RongCloud kit true makes it cache the user info the
	 * provider returns.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
		receivePushMessageListener = listener;
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		extendProviders.put(type, providers);
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		this.sendMessageListener = listener;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		start(context, Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
				.appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build());
	}

	public void startConversationList(Context context) {
		start(context, Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist").build());
	}

	public void logout() {
		client = null;
	}

	public void disconnect() {
		client = null;
	}

	private static void start(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
	}

	public enum SentMessageErrorCode {
		NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, View view, Message message);
	}
}
