package com.norrotra.jihequan.ui.circle.friend;

import android.os.Bundle;
import android.view.View;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.fragment.FeedListFragment;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 朋友圈: the feed of the friends circle, the FRIEND tile that CircleApi.getMyCircle puts on the grid
 */
public class FriendActivity extends BaseActivity {

    /** The circle id CircleApi.getMyCircle gives the friends circle */
    private static final long FRIEND_CIRCLE_ID = 1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feed_list);
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setTextStringCenter("朋友圈");
        topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.widget_frame, FeedListFragment.newInstance(FeedListFragment.FLAG_CIRCLE, FRIEND_CIRCLE_ID))
                    .commit();
        }
    }
}
