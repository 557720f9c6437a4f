/*
 * Displays the conversation list layout and, when the RongIM client is not set up, reconnects to
 * the RongCloud server with the token saved in shared preferences. On a successful connection it
 * opens MainActivity; failures are only logged.
 */
package com.cn.telnoza.szdt_zh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.util.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class ConversationListActivity extends FragmentActivity {
	 private String Token;	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		
		// Reconnects only when there is no RongIM instance or it has no client yet.
		if (RongIM.getInstance() == null ||RongIM.getInstance().getRongIMClient() == null) {
			// Falls back to null when no token has been stored.
			Token = SharedPreferencesUtil.getStringData(getApplicationContext(), "Token", null);
			// 链接融云服务器
			connectRongyun(Token);
		}
	}
	/**
	 * 链接融云服务器，成功后打开主界面
	 * @param token
	 */
	private void connectRongyun(String token) {
		RongIM.connect(Token, new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String userId) {
				LogUtils.e("点击消息通知重新连接成功---------------connect onSuccess");
				// Uses the application context, since the callback is an anonymous class rather
				// than the activity.
				Intent intent= new Intent(getApplicationContext(), MainActivity.class);
				startActivity(intent);
			}
			// A rejected token gets no handling, so nothing is logged or opened.
			@Override
			public void onTokenIncorrect() {}
			@Override
			public void onError(RongIMClient.ErrorCode error) {
				LogUtils.e("点击消息通知重新连接失败-----------------connect onError");
			}
		});
	}
	
	
}
