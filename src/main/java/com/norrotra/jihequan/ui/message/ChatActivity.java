/*
 * Opens a single chat: the title bar shows the "name" extra, and a ChatActivityFragment set to
 * single chat, with the "userId" extra as its chat name, shows the messages and sends new ones.
 */
package com.norrotra.jihequan.ui.message;

import android.os.Bundle;
import android.view.View;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 单聊: the chat with one friend, extras "userId" (the friend's chat user name) and "name"
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feed_list);
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setTextStringCenter(getIntent().getStringExtra("name"));
        topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreation the fragment manager restores the fragment itself, so it is added
        // only on a first start, to avoid two stacked copies.
        if (savedInstanceState == null) {
            ChatActivityFragment chatActivityFragment = new ChatActivityFragment();
            Bundle args = new Bundle();
            args.putString("chatName", getIntent().getStringExtra("userId"));
            args.putInt("chatType", ChatActivityFragment.CHAT_TYPE_SINGLE);
            chatActivityFragment.setArguments(args);
            // The layout must contain a view with the id android.R.id.widget_frame to hold the
            // fragment.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.widget_frame, chatActivityFragment).commit();
        }
    }
}
