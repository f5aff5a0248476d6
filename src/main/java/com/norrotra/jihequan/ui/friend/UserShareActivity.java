/*
 * Shows one user's shared posts by hosting FeedListFragment in user mode with the user id from the
 * intent. The title reads "我的分享" for the current user and the passed name followed by "的分享" for
 * anyone else.
 */
package com.norrotra.jihequan.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.fragment.FeedListFragment;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 用户分享界面
 */
public class UserShareActivity extends BaseActivity implements View.OnClickListener {

    private long userId;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feed_list);
        getIntentData();
        initView();

        // The fragment is added only on a fresh start. After recreation the FragmentManager
        // restores the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.widget_frame,
                    FeedListFragment.newInstance(FeedListFragment.FLAG_USER, userId));
            ft.commit();
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", 0);
        // finish() does not return, so initView still runs and the fragment is still added with
        // userId 0 before the activity closes.
        if (userId == 0) {
            finish();
        }
        userName = intent.getStringExtra("userName");
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextStringCenter(userId == MyApplication.getUserEntity()
                .getUserId() ? "我的分享" : userName + "的分享");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            default:
                break;
        }
    }
}
