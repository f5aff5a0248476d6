/*
 * Shows one circle as a four-page ViewPager with tabs: its feed, its group chat, its announcements
 * and a more page. onCreate reads the circle id, loads the stored circle, builds the pages and top
 * bar, shows an unread badge for the circle's group conversation and clears the circle's update
 * count in the background. The page index ties several methods together: refreshTitleBtn sets the
 * top bar's right button for each page, and onClick acts on that button according to the current
 * page. Page 1 is the chat fragment, which receives the member list. That list is fetched whenever
 * the window gains focus while no members are held.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.http.keeper.CircleKeeper;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.CircleMemberEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.fragment.FeedListFragment;
import com.norrotra.jihequan.ui.message.ChatActivityFragment;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.BadgeView;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.ArrayList;
import java.util.List;

public class SmallActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    private TopBar topBar;
    private long circleId;
    private CircleItemEntity circleItemEntity;
    private List<CircleMemberEntity> circleMemberList;
    private ViewPager viewPager;
    private BadgeView badgeMessage;
    /** Set as a member fetch starts, so the focus its loading dialog gives back starts no other. */
    private boolean skipNextFocus;
    /**
     * True when the group chat page, index 1 in setupViewPager's order, is showing.
     */
    public boolean isChatPage(){
        return viewPager.getCurrentItem()==1;
    }


    private ChatActivityFragment chatActivityFragment;
    private CircleAnnounceFragment circleAnnounceFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_great);
        getIntentData();
        // getIntentData must run first because initView loads the circle by circleId. initView
        // must come before initData, which reads circleItemEntity and badgeMessage. A circle that
        // is not stored ends the activity in initView, and nothing more is set up.
        initView();
        if (isFinishing()) {
            return;
        }
        initData();
        resetCircleUpdateCount();
    }


    private void getIntentData() {
        // A value of 0 stands for a missing extra and closes the screen.
        circleId = this.getIntent().getLongExtra("circleId", 0);
        if (circleId == 0) {
            finish();
        }
    }

    private void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setImgBtnOnclickListenerRight(this);
        // The circle comes from local storage. If it is missing or its name is empty, the activity
        // ends before the pager, tabs and badge are built.
        circleItemEntity = CircleTools.loadCircleItemByCircleId(context, circleId);
        if (circleItemEntity == null || TextUtils.isEmpty(circleItemEntity.getName())) {
            finish();
            return;
        } else {
            topBar.setTextStringCenter(circleItemEntity.getName());
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);
        // The badge is attached to the second tab's view, which is the chat tab, and starts
        // hidden. initData shows it when the group conversation has unread messages.
        badgeMessage = new BadgeView(this, findViewById(R.id.viewBadgeSecond), true);
        badgeMessage.hide();
    }


    /**
     * One Bundle carries the circle, its group id as the chat name and the group chat type to the
     * chat, announcement and more fragments; the feed fragment gets its own arguments from
     * newInstance. The order of the addFragment calls fixes the page indexes used throughout the
     * class: 0 is the feed, 1 the chat, 2 the announcements and 3 the more page.
     */
    private void setupViewPager(ViewPager viewPager) {
        Bundle args = new Bundle();
        args.putSerializable("circleEntity", circleItemEntity);
        args.putString("chatName", circleItemEntity.getGroupId());
        args.putInt("chatType", ChatActivityFragment.CHAT_TYPE_GROUP);

        chatActivityFragment = new ChatActivityFragment();
        circleAnnounceFragment = new CircleAnnounceFragment();
        CircleMoreFragment circleMoreFragment = new CircleMoreFragment();

        chatActivityFragment.setArguments(args);
        circleAnnounceFragment.setArguments(args);
        circleMoreFragment.setArguments(args);

        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(FeedListFragment.newInstance(FeedListFragment.FLAG_CIRCLE, circleId), "小圈");
        adapter.addFragment(chatActivityFragment, "群聊");
        adapter.addFragment(circleAnnounceFragment, "公告");
        adapter.addFragment(circleMoreFragment, "更多");
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs whenever the current page changes, whether by a swipe or by a tab tap moving the
        // pager.
        refreshTitleBtn(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    /**
     * Keeps fragments and titles in two lists that addFragment always grows together, so one
     * position indexes both. getCount is the size of the fragment list.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<Fragment>();
        private final List<String> mFragmentTitles = new ArrayList<String>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }


        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Hides the right button first, then shows it with the edit icon only on page 0, or on page 2
     * when the current user created the circle. Pages 1 and 3 leave it hidden. Opening page 1 also
     * tells the chat fragment it is now showing and clears the unread badge.
     */
    private void refreshTitleBtn(int position) {
        topBar.setImgBtnVisibleRight(false);
        switch (position) {
            case 0:

                topBar.setImgBtnVisibleRight(true);
                topBar.setImgBtnDrawableResIdRight(R.drawable.icon_circle_edit);
                break;
            case 1:
                // The pager's own fragment, as for the announcements below.
                ((ChatActivityFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).showNow();
                showMessageBadge(false);
                break;
            case 2:
                if(circleItemEntity.getCurrentUserIsCreator()) {
                    topBar.setImgBtnVisibleRight(true);
                    topBar.setImgBtnDrawableResIdRight(R.drawable.icon_circle_edit);
                }
                break;
        }
    }

    private void resetCircleUpdateCount() {
        // Runs the reset off the UI thread and uses the application context, which outlives this
        // activity if the activity closes before the task ends.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CircleKeeper.resetCircleUpdateCount(getApplicationContext(), circleId);
                return null;
            }
        }.execute();
    }


    /**
     * The members are fetched each time the window gains focus while the list is still null or
     * empty, so a failed or empty load is tried again on the next focus. The focus the closing
     * loading dialog gives back is not counted, so a fetch that keeps failing does not start
     * itself over and over.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (skipNextFocus) {
                skipNextFocus = false;
            } else if (circleMemberList == null || circleMemberList.size() == 0) {
                //获取圈子成员列表
                getMemberList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.imgBtnRight:
                // The right button acts only on pages 0 and 2, the pages where refreshTitleBtn can
                // show it. Page 0 opens the picture share screen for this circle, and page 2
                // starts a new announcement.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        Intent intentCreateShare = new Intent(this, CircleSharePicActivity.class);
                        intentCreateShare.putExtra("circleId", circleId);
                        this.startActivity(intentCreateShare);
                        break;
                    case 2:
                        // The pager's own fragment: after a recreation it is the one the manager
                        // restored, not the new one setupViewPager made.
                        ((CircleAnnounceFragment) viewPager.getAdapter().instantiateItem(viewPager, 2))
                                .toCreateAnnounce();
                        break;
                }
        }
    }


    private void initData() {
        topBar.setTextStringCenter(circleItemEntity.getName());
        // The group conversation is looked up by the circle's group id. Any unread message shows
        // the badge; otherwise the badge stays hidden as initView left it.
        EMConversation conversation = EMChatManager.getInstance().getConversation(circleItemEntity.getGroupId());
        if (conversation.getUnreadMsgCount() > 0) {
            badgeMessage.show();
        }
    }

    /**
     * Shows or hides the chat tab's unread badge; refreshTitleBtn hides it whenever page 1 opens.
     */
    public void showMessageBadge(boolean isShow) {
        if (isShow) {
            badgeMessage.show();
        } else {
            badgeMessage.hide();
        }
    }

    private void getMemberList() {
        // The flag is set before the loading dialog appears. The dialog takes the window's focus,
        // and its dismissal in onPostExecute hands that focus back.
        skipNextFocus = true;
        DialogUtil.showLoadingDialog(context, "正在加载");
        // No parameters are passed; the task reads circleId from the activity.
        new MemberListTask().execute();
    }

    private class MemberListTask extends AsyncTask<Long, Void, List<CircleMemberEntity>> {

        private String errorMessage;

        /**
         * Calls the circle API for this circleId. An ApiException leaves the result null and keeps
         * its message in errorMessage. onPostExecute reads that message on the UI thread after
         * this method returns.
         */
        @Override
        protected List<CircleMemberEntity> doInBackground(Long... params) {
            List<CircleMemberEntity> memberList = null;
            try {
                memberList = CircleApi.getInstance(context).getMemberListByCircleId(true, circleId, 0, "");
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return memberList;
        }

        @Override
        protected void onPostExecute(List<CircleMemberEntity> circleMemberEntities) {
            super.onPostExecute(circleMemberEntities);
            DialogUtil.dismissLoadingDialog();
            // A non-empty error message leaves circleMemberList as it was, so a later focus
            // fetches again. Otherwise the result, which may be null, is stored and handed to the
            // chat fragment.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                circleMemberList = circleMemberEntities;
                ((ChatActivityFragment) viewPager.getAdapter().instantiateItem(viewPager, 1))
                        .setUserlist(circleMemberList);
            }
        }
    }
}
