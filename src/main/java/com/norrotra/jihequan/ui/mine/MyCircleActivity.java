/*
 * Shows the current user's circles from the local circles content provider. A CursorLoader queries
 * the rows ordered by parent_id then sort, and onCircleQueryCompleted turns each row into a
 * CircleItemEntity, drops FRIEND circles, reorders the rest through CircleTools by parent-child
 * relation and hands them to CircleAdapter. Top-level rows (parent_id 0) open GreatActivity and
 * can show a home-shortcut button, while child rows open SmallActivity. Swiping a row reveals one
 * exit item, which starts QuitCircleTask unless the user created that circle. Shortcut and quit
 * requests go through CircleApi in AsyncTasks that toast only on failure.
 */
package com.norrotra.jihequan.ui.mine;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.CircleTools;
import com.norrotra.jihequan.ui.circle.GreatActivity;
import com.norrotra.jihequan.ui.circle.SmallActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.swipelistview.SwipeMenu;
import com.norrotra.jihequan.widget.swipelistview.SwipeMenuCreator;
import com.norrotra.jihequan.widget.swipelistview.SwipeMenuItem;
import com.norrotra.jihequan.widget.swipelistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的圈子
 */
public class MyCircleActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private static final String TAG = MyCircleActivity.class.getSimpleName();

    /**
     * Created in initView and used by every loader callback, so it must exist before the loader
     * starts.
     */
    private CircleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_circle);
        // initView has to run before the loader starts below, because onLoadFinished and
        // onLoaderReset both call adapter.setData.
        initView();
        // 获取本地U+圈子
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final Uri circlesUri = JihequanContract.Circles.CONTENT_URI;
        // No selection or arguments are passed, and ordering by parent_id, sort groups rows by
        // parent. The projection must contain each column that onCircleQueryCompleted reads.
        return new CursorLoader(this, circlesUri, CirclesQuery.PROJECTION, null, null, "parent_id, sort");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        onCircleQueryCompleted(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the list makes getCount return 0, so the list shows no rows.
        adapter.setData(null);
    }

    /**
     * 设置适配器数据
     *
     * @param cursor 圈子的游标数据
     */
    private void onCircleQueryCompleted(Cursor cursor) {
        // An empty cursor clears the list; otherwise rows are read starting from the first.
        if (!cursor.moveToFirst()) adapter.setData(null);
        else {
            // 列表数据
            List<CircleItemEntity> circles = new ArrayList<CircleItemEntity>();
            do {
                CircleItemEntity circle = new CircleItemEntity();
                // Columns are looked up by name on each row, so their order in PROJECTION does not
                // matter.
                circle.setCircleId(cursor.getLong(cursor.getColumnIndex("circle_id")));
                circle.setName(cursor.getString(cursor.getColumnIndex("name")));
                circle.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                circle.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                circle.setUserCount(cursor.getInt(cursor.getColumnIndex("member_count")));
                circle.setType(cursor.getString(cursor.getColumnIndex("circle_type")));
                // Kept as a raw int. getView maps JOINED_NO_SHORTCUTS to the add-to-home button,
                // JOINED_SHORTCUTS to the added label, and anything else to a hidden button.
                circle.setCurrentUserIsJoin(cursor.getInt(cursor.getColumnIndex("is_join")));
                // Stored as int flags; any value above 0 counts as true.
                circle.setCurrentUserIsCreator(cursor.getInt(cursor.getColumnIndex("is_creator")) > 0);
                circle.setCurrentUserIsAdmin(cursor.getInt(cursor.getColumnIndex("is_admin")) > 0);
                circle.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                circle.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                circle.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
                circle.setJoinRule(cursor.getString(cursor.getColumnIndex("join_rule")));
                circle.setJoinPassword(cursor.getString(cursor.getColumnIndex("join_password")));
                circle.setCreateRule(cursor.getString(cursor.getColumnIndex("create_rule")));
                // FRIEND circles are skipped here, so they never reach the tree reordering or the
                // adapter.
                if (!circle.getType().equals("FRIEND"))
                    circles.add(circle);
            } while (cursor.moveToNext());

            // Debug output of the kept circles in query order. The loop further down logs them
            // again after reordering, so the two orders can be compared.
            for (CircleItemEntity circleItemEntity : circles)
                Log.d(TAG, "circleId: " + circleItemEntity.getCircleId() + " name: " + circleItemEntity.getName() + " currentUserIsJoin: " + circleItemEntity.getCurrentUserIsJoin());
            Log.d(TAG, "---");
            // 按父子关系排成树后再展开成列表
            List<CircleItemEntity> circleItemEntities = CircleTools.treeToList(CircleTools.listToTree(circles));
            // Null when only the FRIEND circle is left
            if (circleItemEntities != null) {
                for (CircleItemEntity circleItemEntity : circleItemEntities)
                    Log.d(TAG, "circleId: " + circleItemEntity.getCircleId() + " name: " + circleItemEntity.getName() + " currentUserIsJoin: " + circleItemEntity.getCurrentUserIsJoin());
            }

            // A null list is accepted, and getCount then returns 0.
            adapter.setData(circleItemEntities);
        }
    }

    /**
     * 初始化标题栏和列表
     */
    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwipeMenuListView swipeCircleList = (SwipeMenuListView) findViewById(R.id.swipeCircleList);
        adapter = new CircleAdapter();
        swipeCircleList.setAdapter(adapter);

        swipeCircleList.setMenuCreator(new Creator());
        swipeCircleList.setOnMenuItemClickListener(new MenuItemClickListener());
        // Row taps go to onItemClick and swipe-menu taps go to MenuItemClickListener. Creator
        // builds the swipe menu for each row.
        swipeCircleList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent_id 0 marks a top-level circle, the same test getView uses to pick the large
        // layout. Both targets receive the circle id as the long extra circleId.
        if (adapter.getItem(position).getParentId() == 0) {
            Intent intent = new Intent(context, GreatActivity.class);
            intent.putExtra("circleId", adapter.getItem(position).getCircleId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, SmallActivity.class);
            intent.putExtra("circleId", adapter.getItem(position).getCircleId());
            startActivity(intent);
        }
    }

    /**
     * dp转成像素单位
     */
    private int dp2px(int dp) {

        // applyDimension scales by screen density and the cast truncates. For example, 90 dp gives
        // 135 px at density 1.5, and 247.5 at density 2.75, which becomes 247.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 圈子列表适配器
     */
    private class CircleAdapter extends BaseAdapter {

        /**
         * Null until the first load and again after onLoaderReset; getCount and getItem treat null
         * as no rows.
         */
        private List<CircleItemEntity> list;

        public CircleAdapter() {
        }

        public void setData(List<CircleItemEntity> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return list == null ? 0 : list.size();
        }

        @Override
        public CircleItemEntity getItem(int position) {

            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as the id, so ids shift whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Rows are recycled. A new view has its children looked up once and stored as the tag,
            // while a reused view takes them back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_my_circle, parent, false);
                viewHolder = new ViewHolder();
                findView(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // getCount returns 0 while list is null, so the list view requests no rows then.
            final CircleItemEntity entity = list.get(position);
            // The view may have shown another row before, so each branch sets the visibility of
            // the optional children again. Top-level circles show the large icon, the summary and
            // the shortcut button, while child circles show only the small icon.
            if (entity.getParentId() == 0) {
                viewHolder.imgCircle.setVisibility(View.VISIBLE);
                viewHolder.imgCircleSmall.setVisibility(View.GONE);
                viewHolder.textCircleDescription.setVisibility(View.VISIBLE);
                viewHolder.textCircleDescription.setText(entity.getSummary() == null ? "" : entity.getSummary());

                // 设置头像
                ImageLoaderTools.getInstance(context).showWebCornerImg(entity.getIcon(), R.drawable.default_picture, R.drawable.default_picture, 200, 30, viewHolder.imgCircle);
                // 快捷键
                switch (entity.getCurrentUserIsJoin()) {
                    // Joined without a shortcut shows a clickable button that adds this row's
                    // circle to the home page.
                    case CircleItemEntity.CircleJoinStatus.JOINED_NO_SHORTCUTS:
                        viewHolder.textShortcut.setVisibility(View.VISIBLE);
                        viewHolder.textShortcut.setBackgroundResource(R.drawable.shape_circle_item_btn_bg);
                        viewHolder.textShortcut.setTextColor(getResources().getColor(R.color.blue_400));
                        viewHolder.textShortcut.setClickable(true);
                        viewHolder.textShortcut.setText("添加到首页");
                        viewHolder.textShortcut.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // entity is final and captured here, so the click sends the circle
                                // of the row this view was last bound to.
                                new AddShortCutTask().execute(entity.getCircleId());
                            }
                        });
                        break;
                    case CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS:
                        viewHolder.textShortcut.setVisibility(View.VISIBLE);
                        // A background of 0 removes the button look, and the listener left by an
                        // earlier binding of this reused view is cleared as well.
                        viewHolder.textShortcut.setBackgroundResource(0);
                        viewHolder.textShortcut.setTextColor(getResources().getColor(R.color.grey_500));
                        viewHolder.textShortcut.setClickable(false);
                        viewHolder.textShortcut.setText("已添加到首页");
                        viewHolder.textShortcut.setOnClickListener(null);
                        break;
                    default:
                        // INVISIBLE rather than GONE keeps the space the button takes in the
                        // layout.
                        viewHolder.textShortcut.setVisibility(View.INVISIBLE);
                        viewHolder.textShortcut.setClickable(false);
                        break;
                }
            } else {
                viewHolder.textShortcut.setVisibility(View.INVISIBLE);
                viewHolder.imgCircle.setVisibility(View.GONE);
                viewHolder.imgCircleSmall.setVisibility(View.VISIBLE);
                viewHolder.textCircleDescription.setVisibility(View.GONE);
                ImageLoaderTools.getInstance(context).showWebCornerImg(entity.getIcon(), R.drawable.default_picture, R.drawable.default_picture, 200, 30, viewHolder.imgCircleSmall);
            }

            // A circle with 12 members shows 人数：12.
            viewHolder.textJoinerCount.setText("人数：" + entity.getUserCount());
            viewHolder.textCircleName.setText(entity.getName());

            return convertView;
        }

        /**
         * 控件实例
         */
        class ViewHolder {
            ImageView imgCircle;
            ImageView imgCircleSmall;
            TextView textCircleName;
            TextView textJoinerCount;
            TextView textCircleDescription;
            TextView textShortcut;
        }

        /**
         * 初始化控件
         *
         * @param holder      ViewHolder的实例
         * @param convertView 要加载的View
         */
        private void findView(ViewHolder holder, View convertView) {
            holder.imgCircle = (ImageView) convertView.findViewById(R.id.imgCircle);
            holder.imgCircleSmall = (ImageView) convertView.findViewById(R.id.imgCircleSmall);
            holder.textCircleName = (TextView) convertView.findViewById(R.id.textCircleName);
            holder.textJoinerCount = (TextView) convertView.findViewById(R.id.textJoinerCount);
            holder.textCircleDescription = (TextView) convertView.findViewById(R.id.textCircleDescription);
            holder.textShortcut = (TextView) convertView.findViewById(R.id.txtShortcut);
        }
    }

    /**
     * 退出圈子的异步任务
     */
    private class QuitCircleTask extends AsyncTask<Long, Void, String> {

        /**
         * Set only when the API call throws, and read on the UI thread afterwards.
         */
        private String errorMessage;

        @Override
        protected String doInBackground(Long... params) {
            long circleId = params[0];
            try {
                CircleApi.getInstance(context).quiteCircle(circleId);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Only a failure produces a toast; a successful quit shows nothing here.
            if (errorMessage != null) ToastMsg.show(context, errorMessage);

        }
    }

    /**
     * 添加到首页的异步任务
     */
    private class AddShortCutTask extends AsyncTask<Long, Void, String> {

        private String errorMessage;

        @Override
        protected String doInBackground(Long... params) {
            long circleId = params[0];
            try {
                CircleApi.getInstance(context).addCircleShortcut(circleId);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // As with quitting, success is silent and only the exception message is shown.
            if (errorMessage != null) ToastMsg.show(context, errorMessage);
        }
    }

    /**
     * 删除/退出圈子
     */
    class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                // Index 0 is the single item Creator adds, the exit item. The position picks the
                // adapter row whose circle is quit, and that row's creator flag decides whether a
                // request is sent.
                case 0:
                    // 退出
                    onClickRemove(adapter.getItem(position).getCircleId(), position);
                    break;
            }
            return false;
        }
    }

    /**
     * 将要在列表项右滑时显示的view加入列表
     */
    class Creator implements SwipeMenuCreator {
        /**
         * Called for each row's menu. The one item is 90 dp wide, converted to pixels with dp2px,
         * and becomes index 0 in onMenuItemClick.
         */
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(context);
            // set item background
            deleteItem.setBackground(R.drawable.base_red_no_corner_btn);
            // set item width
            deleteItem.setWidth(dp2px(90));
            // set a icon
            deleteItem.setIcon(R.drawable.ic_white_exit);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    }

    /**
     * 退出圈子
     *
     * @param circleId 圈子Id
     * @param position 要退圈子的position
     */
    public void onClickRemove(long circleId, int position) {
        // 圈主不能退出
        if (adapter.getItem(position).getCurrentUserIsCreator()) ToastMsg.show(context, "圈主暂时不能退出！");
        else new QuitCircleTask().execute(circleId);
    }

    /**
     * 查询圈子表所需的字段
     */
    interface CirclesQuery {

        /**
         * Cursor.getColumnIndex returns -1 for any name missing here, so each column read in
         * onCircleQueryCompleted must stay in this list.
         */
        String[] PROJECTION = {
                "_id",
                "circle_id",
                "name",
                "icon",
                "summary",
                "member_count",
                "circle_type",
                "is_join",
                "is_creator",
                "is_admin",
                "sort",
                "group_id",
                "parent_id",
                "join_rule",
                "join_password",
                "create_rule",
        };
    }
}
