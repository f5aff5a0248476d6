/*
 * Shows the circles a given user belongs to in a pull-to-refresh list, and lets the current user
 * join any circle in it. The user id and name come from the launching intent. LoadCircleTask
 * fetches the list on a background thread whenever the window gains focus or the user pulls to
 * refresh, then hands it to the adapter. Each row's join button branches on the circle's join
 * rule: open and confirm-required circles call the join API through AddCircleTask, and password
 * circles go through a password dialog. After a direct join succeeds, the adapter marks that row
 * as joined and a circle-change broadcast is sent so other screens can react.
 */
package com.norrotra.jihequan.ui.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.http.api.UserApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.circle.CircleTools;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogConfirmFragment;
import com.norrotra.jihequan.widget.dialog.DialogPasswordFragment;

import java.util.List;

/**
 * 用户的圈子列表
 */
public class UserCircleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the user whose circles are listed. A missing extra reads as 0, which closes the
     * activity.
     */
    private long        userId;
    private String      userName;

    private SwipeRefreshLayout    refreshView;
    private UserCircleListAdapter userCircleListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_circle);
        getIntentData();
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, not just the first one, so returning from another screen or
        // closing a dialog fetches the list again. The spinner is not started here, but
        // onPostExecute still clears it.
        if (hasFocus) {
            loadCircleUpdate();
        }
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

    private void getIntentData() {
        Intent intent = getIntent();
        userId = intent.getLongExtra("userId", 0);
        // finish() only schedules the close and does not return, so userName is still read and
        // initView still runs with userId 0.
        if (userId == 0) {
            finish();
        }
        userName = intent.getStringExtra("userName");
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        // Comparing against the logged-in user's id picks the title: "我的圈子" for one's own circles,
        // otherwise the passed name followed by "的圈子".
        topBar.setTextStringCenter(userId == MyApplication.getUserEntity()
                .getUserId() ? "我的圈子" : userName + "的圈子");

        ImageView imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        imgEmpty.setOnClickListener(this);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
        refreshView.setColorSchemeResources(R.color.blue_400, R.color.green_400,
                R.color.red_400);
        userCircleListAdapter = new UserCircleListAdapter(context);
        ListView listShare = (ListView) findViewById(R.id.listShare);
        listShare.setAdapter(userCircleListAdapter);
        // The empty view shows whenever the adapter count is 0, which includes the time before the
        // first load, because the list starts as null.
        listShare.setEmptyView(imgEmpty);

        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Each pull starts a new LoadCircleTask, whose onPostExecute turns the spinner
                // off.
                loadCircleUpdate();
            }
        });
    }

    public void loadCircleUpdate() {
        new LoadCircleTask().execute();
    }

    /**
     * Fetches the circle list off the UI thread and applies it in onPostExecute on the UI thread.
     * A null result means the fetch failed.
     */
    private class LoadCircleTask extends
            AsyncTask<Void, Void, List<CircleItemEntity>> {

        private String errorMessage;

        @Override
        protected List<CircleItemEntity> doInBackground(Void... params) {
            // Stays null when the API throws ApiException, and the exception's message is kept for
            // the toast.
            List<CircleItemEntity> circleItemEntities = null;
            try {
                circleItemEntities = UserApi.getInstance(context)
                        .getCircleByUserId(userId);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return circleItemEntities;
        }

        @Override
        protected void onPostExecute(List<CircleItemEntity> result) {
            // A null result keeps the previous rows on screen and only shows the saved error text.
            if (result == null) {
                ToastMsg.show(context, errorMessage);
            } else {
                userCircleListAdapter.setData(result);
            }
            // Runs on success and on failure alike, so the spinner never stays on after a fetch.
            refreshView.setRefreshing(false);
        }
    }

    /**
     * Holds the list passed to setData. While that list is null, getCount returns 0 and the empty
     * view appears.
     */
    public class UserCircleListAdapter extends BaseAdapter {

        private List<CircleItemEntity> list = null;
        private Context                context;

        public UserCircleListAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<CircleItemEntity> list) {
            // Keeps the caller's list itself rather than a copy, so addAttention changes the same
            // entity objects.
            this.list = list;
            this.notifyDataSetChanged();
        }

        /**
         * Marks the first row with a matching circleId as joined with a shortcut, which getView treats like joined without one
         * by hiding the join button. With no match, the rows are only redrawn. Expects setData to
         * have run.
         */
        public void addAttention(long circleId) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCircleId() == circleId) {
                    list.get(i).setCurrentUserIsJoin(CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS);
                    break;
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public CircleItemEntity getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated and its child views are looked up once, and
            // the ViewHolder is stored in the tag so later binds skip findViewById.
            if (convertView == null) {
                // Inflating with a null parent means any layout params on the row's root element
                // are not applied.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_user_circle, null);
                viewHolder = new ViewHolder();
                findView(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches below set the visibility of every view they toggle, because a recycled
            // row may last have shown the other kind of circle.
            final CircleItemEntity entity = list.get(position);

            // A parentId of 0 shows the large image and the summary. Any other value shows the
            // small icon and hides the description.
            if (entity.getParentId() == 0) {// 父圈子
                viewHolder.imgCircle.setVisibility(View.VISIBLE);
                viewHolder.imgCircleSmall.setVisibility(View.GONE);
                viewHolder.textCircleDescription.setVisibility(View.VISIBLE);
                viewHolder.textCircleDescription.setText(entity.getSummary() == null ? "" : entity.getSummary());
                ImageLoaderTools.getInstance(context).showWebCornerImg(entity.getIcon(),
                        R.drawable.default_picture, R.drawable.default_picture,
                        200, 30, viewHolder.imgCircle);
            } else {// 子圈子
                viewHolder.imgCircle.setVisibility(View.GONE);
                viewHolder.imgCircleSmall.setVisibility(View.VISIBLE);
                viewHolder.textCircleDescription.setVisibility(View.GONE);
                ImageLoaderTools.getInstance(context).showWebCornerImg(entity.getIcon(),
                        R.drawable.default_picture, R.drawable.default_picture,
                        200, 30, viewHolder.imgCircleSmall);
            }

            viewHolder.textJoinerCount.setText("人数：" + entity.getUserCount());

            // Joined with or without a shortcut both count as joined. Every other value shows the join button.
            switch (entity.getCurrentUserIsJoin()) {
                case CircleItemEntity.CircleJoinStatus.JOINED_NO_SHORTCUTS:
                case CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS:
                    viewHolder.btnAddAttention.setVisibility(View.INVISIBLE);
                    viewHolder.textAttention.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.btnAddAttention.setVisibility(View.VISIBLE);
                    viewHolder.textAttention.setVisibility(View.INVISIBLE);
                    break;
            }

            viewHolder.textCircleName.setText(entity.getName());

            // A new listener is attached on every bind, so it captures this position's entity even
            // when the row view is reused.
            viewHolder.btnAddAttention.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toAttention(entity);
                }
            });

            return convertView;
        }

        /**
         * 加入圈子
         */
        private void toAttention(
                final CircleItemEntity circleItemEntity) {
            // Enum.valueOf throws if the join-rule string matches no constant exactly, and throws
            // NullPointerException if it is null.
            switch (CircleItemEntity.JoinRule.valueOf(circleItemEntity
                    .getJoinRule())) {
                case UNRESERVED:
                    // An open circle joins directly, with both extra join parameters passed as
                    // empty strings.
                    new AddCircleTask(circleItemEntity)
                            .execute("", "");
                    break;
                case CONFIRM:
                    // Shows a confirm dialog built with the current user's name. The string it
                    // returns on confirm becomes the first join parameter.
                    DialogConfirmFragment.newInstance(MyApplication
                                    .getUserEntity().getName(),
                            new DialogButtonClickCallBack<String>() {

                                @Override
                                public void onPositiveClick(String object) {
                                    new AddCircleTask(circleItemEntity)
                                            .execute(object, "");
                                }

                                @Override
                                public void onNegativeClick(String object) {
                                }
                            }).show(getSupportFragmentManager(),
                            "DialogConfirmFragment");
                    break;
                case PASSWORD:
                    DialogPasswordFragment.newInstance(
                            circleItemEntity.getCircleId(),
                            new DialogButtonClickCallBack<String>() {

                                @Override
                                public void onPositiveClick(String object) {
                                    // No AddCircleTask runs from this callback. The row is marked
                                    // joined and the broadcast is sent as soon as the dialog
                                    // reports a positive result.
                                    addAttention(circleItemEntity
                                            .getCircleId());
                                    CircleTools
                                            .sendCircleChangeBroadcast(context);
                                }

                                @Override
                                public void onNegativeClick(String object) {
                                }
                            }).show(getSupportFragmentManager(),
                            "DialogPasswordFragment");
                    break;
                default:
                    break;
            }
        }

        private void findView(ViewHolder viewHolder, View convertView) {
            viewHolder.imgCircle = (ImageView) convertView
                    .findViewById(R.id.imgCircle);
            viewHolder.imgCircleSmall = (ImageView) convertView
                    .findViewById(R.id.imgCircleSmall);
            viewHolder.textCircleName = (TextView) convertView
                    .findViewById(R.id.textCircleName);
            viewHolder.textJoinerCount = (TextView) convertView
                    .findViewById(R.id.textJoinerCount);
            viewHolder.textCircleDescription = (TextView) convertView
                    .findViewById(R.id.textCircleDescription);
            viewHolder.textAttention = (TextView) convertView
                    .findViewById(R.id.textAttention);
            viewHolder.btnAddAttention = (Button) convertView
                    .findViewById(R.id.btnAddAttention);
        }

        /**
         * Calls the join API for one circle. params[0] and params[1] are forwarded unchanged as
         * the two extra join arguments.
         */
        private class AddCircleTask extends AsyncTask<String, Void, String> {

            private CircleItemEntity circleItemEntity;
            private String           errorMessage;

            public AddCircleTask(CircleItemEntity circleItemEntity) {
                this.circleItemEntity = circleItemEntity;
            }

            @Override
            protected String doInBackground(String... params) {
                String result = null;
                try {
                    result = CircleApi.getInstance(context).joinCircle(
                            circleItemEntity.getCircleId(), params[0],
                            params[1]);
                } catch (ApiException e) {
                    e.printStackTrace();
                    // Success is judged in onPostExecute by errorMessage, not by the result, so a
                    // null result with no exception counts as success.
                    errorMessage = e.getMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (errorMessage != null) {
                    ToastMsg.show(context, errorMessage);
                } else {
                    // A confirm-rule circle only gets a "request sent" toast and keeps its join
                    // button. Any other rule that reaches here, such as an open circle, gets
                    // marked joined and broadcast.
                    if (CircleItemEntity.JoinRule.valueOf(circleItemEntity
                            .getJoinRule()) == CircleItemEntity.JoinRule.CONFIRM) {
                        ToastMsg.show(context, "已发送申请！");
                    } else {
                        ToastMsg.show(context, "添加成功！");
                        addAttention(circleItemEntity
                                .getCircleId());
                        CircleTools
                                .sendCircleChangeBroadcast(context);
                    }
                }
            }
        }

        /**
         * Caches each row's child views, which findView fills once when the row is inflated.
         */
        class ViewHolder {
            ImageView imgCircle;
            ImageView imgCircleSmall;
            TextView  textCircleName;
            TextView  textJoinerCount;
            TextView  textCircleDescription;
            TextView  textAttention;
            Button    btnAddAttention;
        }
    }
}
