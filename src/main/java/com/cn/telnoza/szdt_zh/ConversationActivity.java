/*
 * Opens a RongIM chat screen whose title comes from the "title" query parameter of the intent's
 * data URI. Before inflating the layout, it replaces the input extension panel for private and
 * customer-service conversations with image and camera pickers. If the RongIM client is not
 * available, it reads the saved token from shared preferences and connects. On success it starts
 * MainActivity and closes itself; on error it only logs. A back arrow finishes the activity.
 */
package com.cn.telnoza.szdt_zh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.telnoza.szdt_v2.util.SharedPreferencesUtil;
import com.lidroid.xutils.util.LogUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationActivity extends FragmentActivity {
    private String Token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // One two-element array holds the image picker first and the camera second, and both
        // conversation types below are given this same array.
        final InputProvider.ExtendProvider[] ep = new InputProvider.ExtendProvider[2];
        ep[0] = new ImageInputProvider(RongContext.getInstance());
        ep[1] = new CameraInputProvider(RongContext.getInstance());
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, ep);
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.CUSTOMER_SERVICE, ep);
        setContentView(R.layout.conversation);
        TextView tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        // The activity expects to be launched with a data URI that carries the title as a query
        // parameter.
        tv_main_title.setText(getIntent().getData().getQueryParameter("title"));
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            /**
             * 建立与服务器的连接
             */
            Token = SharedPreferencesUtil.getStringData(getApplicationContext(), "Token", null);
            connectRongyun(Token);
        }
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ConversationActivity.this.finish();
            }
        });
    }

    private void connectRongyun(String token) {
        RongIM.connect(Token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
            }

            @Override
            public void onSuccess(String userId) {
                LogUtils.e("点击消息通知重新连接成功---------------connect onSuccess");
                // After a successful connect, the user is sent to MainActivity and this
                // conversation screen is finished rather than kept open.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                ConversationActivity.this.finish();
            }

            @Override
            public void onError(RongIMClient.ErrorCode error) {
                LogUtils.e("点击消息通知重新连接失败-----------------connect onError");
            }
        });
    }
}
