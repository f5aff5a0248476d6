/*
 * Circle detail screen with four tabs for one circle id taken from the launching intent. onCreate
 * reads the id, loads the circle row through CircleTools for the title, builds the pager and tabs,
 * clears the circle's update count on a background thread, and starts a loader over the update
 * rows whose parent_id is this circle. The loader result drives a badge; the current page decides
 * whether the top bar's right button shows and what tapping it opens. Page positions 0 to 3 come
 * from the order fragments are added, and refreshTitleBtn and onClick depend on that order.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.keeper.CircleKeeper;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.fragment.FeedListFragment;
import com.norrotra.jihequan.widget.BadgeView;
import com.norrotra.jihequan.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class GreatActivity extends BaseActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener,
        TabLayout.OnTabSelectedListener {

    private TopBar topBar;
    private ViewPager viewPager;

    /**
     * 0 means no id was passed; getIntentData finishes the activity in that case.
     */
    private long circleId = 0;
    /**
     * Loaded in initView; refreshTitleBtn reads getCurrentUserIsCreator from it.
     */
    private CircleItemEntity circleItemEntity;
    private BadgeView badgeGroups;
    private CircleAnnounceFragment circleAnnounceFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_great);

        // Runs before initView and the loader, which both use circleId.
        getIntentData();
        initView();

        resetCircleUpdateCount();
        initLoader();
    }

    private void initLoader() {
        // The LoaderManager reconnects to an existing loader with this id instead of creating a
        // new one; results arrive in onLoadFinished.
        getSupportLoaderManager().initLoader(CircleUpdateQuery._TOKEN, null, this);
    }

    private void resetCircleUpdateCount() {
        // Runs CircleKeeper.resetCircleUpdateCount off the main thread; nothing waits for it or
        // uses a result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                CircleKeeper.resetCircleUpdateCount(getApplicationContext(), circleId);
                return null;
            }
        }.execute();
    }

    private void getIntentData() {
        circleId = getIntent().getLongExtra(CircleTools.KEY_CIRCLE_ID, 0);
        if (circleId == 0) {
            // 圈子不存在
            finish();
        }
    }

    private void initView() {

        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setImgBtnOnclickListenerRight(this);

        // context is inherited from BaseActivity. A circle missing from the provider, or one with
        // an empty name, ends the screen.
        circleItemEntity = CircleTools.loadCircleItemByCircleId(context, circleId);
        if (circleItemEntity != null && !TextUtils.isEmpty(circleItemEntity.getName())) {
            topBar.setTextStringCenter(circleItemEntity.getName());
        } else {
            finish();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);

        // Badge attached to the viewBadgeSecond view; it starts hidden and only
        // onCircleUpdateQueryCompleted shows it.
        badgeGroups = new BadgeView(this, findViewById(R.id.viewBadgeSecond), true);
        badgeGroups.hide();

    }

    private void setupViewPager(ViewPager viewPager) {
        // These three fragments share one Bundle holding the serialized entity under
        // KEY_CIRCLE_ENTITY; the feed tab is built from the id by FeedListFragment.newInstance
        // instead.
        Bundle args = new Bundle();
        args.putSerializable(CircleTools.KEY_CIRCLE_ENTITY, circleItemEntity);

        GreatSmallFragment greatSmallFragment = new GreatSmallFragment();
        circleAnnounceFragment = new CircleAnnounceFragment();
        CircleMoreFragment circleMoreFragment = new CircleMoreFragment();

        greatSmallFragment.setArguments(args);
        circleAnnounceFragment.setArguments(args);
        circleMoreFragment.setArguments(args);

        Adapter adapter = new Adapter(getSupportFragmentManager());
        // Add order fixes the positions: 0 feed, 1 small circles, 2 announcements, 3 more.
        adapter.addFragment(FeedListFragment.newInstance(FeedListFragment.FLAG_CIRCLE, circleId), "大圈");
        adapter.addFragment(greatSmallFragment, "小圈");
        adapter.addFragment(circleAnnounceFragment, "公告");
        adapter.addFragment(circleMoreFragment, "更多");

        viewPager.setAdapter(adapter);
    }

    private void refreshTitleBtn(int position) {
        // Hidden first so each case only turns it on: position 0 always shows it, position 2 only
        // for the circle's creator, positions 1 and 3 leave it hidden.
        topBar.setImgBtnVisibleRight(false);

        switch (position) {
            case 0:
                topBar.setImgBtnVisibleRight(true);
                break;
            case 1:
                // 小圈
                break;
            case 2:
                // 公告
                if (circleItemEntity.getCurrentUserIsCreator()) {
                    topBar.setImgBtnVisibleRight(true);
                }
                break;
            case 3:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        refreshTitleBtn(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the tapped tab; onPageSelected then updates the title button, keeping
        // tabs, pager and button in step.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.imgBtnRight:
                // Branches on the current page, matching the pages where refreshTitleBtn makes the
                // button visible; other pages do nothing.
                switch (viewPager.getCurrentItem()) {
                    case 0:

                        // Opens the share screen for this circle, passing the id under the same
                        // key this activity reads.
                        Intent intentCreateShare = new Intent(this, CircleSharePicActivity.class);
                        intentCreateShare.putExtra(CircleTools.KEY_CIRCLE_ID, circleId);
                        startActivity(intentCreateShare);
                        break;
                    case 2:
                        // The pager's own fragment: after a recreation it is the one the manager
                        // restored, not the new one setupViewPager made.
                        ((CircleAnnounceFragment) viewPager.getAdapter().instantiateItem(viewPager, 2))
                                .toCreateAnnounce();
                        break;
                }

                break;
        }
    }

    /*
     * ================================= LoaderManager.LoaderCallbacks<Cursor> =================================
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = JihequanContract.Circles.CIRCLE_UPDATES_URI;
        // Selects the update rows of this circle's children, whose parent_id equals this circle's
        // id.
        String selection = "parent_id=" + circleId;
        return new CursorLoader(this, uri, CircleUpdateQuery.PROJECTION, selection, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onCircleUpdateQueryCompleted(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void onCircleUpdateQueryCompleted(Cursor cursor) {
        // Sums update_count over all rows: rows of 2, 0 and 3 give 5 and show the badge, rows all
        // 0 hide it. An empty cursor leaves the badge as it was.
        if (cursor.moveToFirst()) {
            int count = 0;
            int updateCountIndex = cursor.getColumnIndex("update_count");
            do {
                count += cursor.getInt(updateCountIndex);
            } while (cursor.moveToNext());
            toggleGroupsBadge(count > 0);
        }
    }

    private void toggleGroupsBadge(boolean show) {
        if (show) {
            badgeGroups.show();
        } else {
            badgeGroups.hide();
        }
    }

    interface CircleUpdateQuery {
        int _TOKEN = 0x1;
        String[] PROJECTION = {
                "circle_id",
                "update_count"
        };
    }

    /**
     * Fragments and titles sit in two parallel lists indexed by page position; setupViewPager adds
     * every page before setAdapter.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; FragmentPagerAdapter calls this only
            // when its manager holds no fragment for the position.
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
}
