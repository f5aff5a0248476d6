/*
 * Lets the user pick one locally stored circle as the target for sharing an idea and sends the
 * share to the server. onCreate reads the idea and source circle from the intent, builds the list
 * and starts a CursorLoader over all circles. The loaded rows are rearranged by
 * CircleTools.listToTree and treeToList before CircleShareListAdapter shows them with a radio
 * button each. Tapping a row records it as the selection unless it is the source circle. The top
 * bar's right text opens a share dialog, and confirming it runs ShareTask, which calls CircleApi
 * in the background and closes the screen on success.
 */
package com.norrotra.jihequan.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogShareFragment;
import com.norrotra.jihequan.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareIdeaToCircleActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private CircleShareListAdapter adapter;
    /**
     * Id of the circle the idea comes from; it can't be chosen as target and is sent along with
     * the share.
     */
    private long circleId;
    private String shareContent;
    private String sharePic;
    private long actionId;
    /**
     * Id of the shared idea. Zero means it was absent, and getIntentData then finishes the
     * activity.
     */
    private long dataId;
    private final static String TAG = ShareIdeaToCircleActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_share_circle);
        getIntentData();
        initView();
        // Loader id 0 is the only loader here; its results fill the adapter created in initView,
        // so initView must run first.
        getSupportLoaderManager().initLoader(0, null, ShareIdeaToCircleActivity.this);
    }

    @Override
    public void onClick(View v) {
        // imgBtnLeft and textRight are the top bar controls wired in initView.
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.textRight:
                sharaToCircle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.d(TAG, "circleId: " + circleId + "adapter item id: " + adapter.getItemId(position));
        // getItemId returns the row's circle id, so this compares circle ids. A match with the
        // source circle shows a toast and leaves the selection as it was.
        if (adapter.getItemId(position) == circleId) {
            ToastMsg.show(context, "不能分享到来源圈子");
        } else {
            adapter.setCurrentCircleId(adapter.getItemId(position));
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        shareContent = intent.getStringExtra("shareContent");
        sharePic = intent.getStringExtra("sharePic");
        dataId = intent.getLongExtra("dataId", 0);//点子id
        circleId = intent.getLongExtra("circleId", 0);//分享来源圈子id
        actionId = intent.getLongExtra("actionId", 0);
        // finish() only schedules closing, so onCreate still goes on to build the view and start
        // the loader.
        if (dataId == 0) {
            finish();
        }
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextOnclickListenerRight(this);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new CircleShareListAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** 分享到圈子 */
    private void sharaToCircle() {
        // A selection of 0 means no row has been picked yet, so a toast is shown and nothing is
        // sent.
        if (adapter.getCurrentCircle() == 0) {
            ToastMsg.show(context, "请选择要分享到的圈子！");
        } else {
            // The dialog previews the text and picture. Its positive callback passes a string that
            // becomes the share text sent by ShareTask, and the negative callback does nothing.
            DialogShareFragment.newInstance(shareContent, sharePic, new DialogButtonClickCallBack<String>() {
                @Override
                public void onNegativeClick(String t) {

                }

                @Override
                public void onPositiveClick(String t) {
                    DialogUtil.showLoadingDialog(context, "正在分享");
                    // The loading dialog opened here is dismissed in ShareTask.onPostExecute.
                    new ShareTask().execute(t);
                }
            }).show(getSupportFragmentManager(), "DialogShareFragment");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every circle, ordered by parent_id and then sort, as input for the tree rebuild
        // below.
        Uri uri = JihequanContract.Circles.CONTENT_URI;
        return new CursorLoader(this, uri, CirclesQuery.PROJECTION, null, null,
                "parent_id, sort");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCircleQueryCompleted(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.setData(null);
    }

    private void onCircleQueryCompleted(Cursor cursor) {
        // An empty cursor clears the list, so the adapter then reports zero rows.
        if (!cursor.moveToFirst()) {
            adapter.setData(null);
        } else {
            List<CircleItemEntity> circles = new ArrayList<>();
            do {
                CircleItemEntity circle = new CircleItemEntity();
                circle.setCircleId(cursor.getLong(cursor.getColumnIndex("circle_id")));
                circle.setName(cursor.getString(cursor.getColumnIndex("name")));
                circle.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                circle.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                circle.setUserCount(cursor.getInt(cursor.getColumnIndex("member_count")));
                circle.setType(cursor.getString(cursor.getColumnIndex("circle_type")));
                circle.setCurrentUserIsJoin(cursor.getInt(cursor.getColumnIndex("is_join")));
                circle.setCurrentUserIsCreator(cursor.getInt(cursor.getColumnIndex("is_creator"))>0);
                circle.setCurrentUserIsAdmin(cursor.getInt(cursor.getColumnIndex("is_admin")) > 0);
                circle.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                circle.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                circle.setParentId(cursor.getLong(cursor.getColumnIndex("parent_id")));
                circle.setJoinRule(cursor.getString(cursor.getColumnIndex("join_rule")));
                circle.setJoinPassword(cursor.getString(cursor.getColumnIndex("join_password")));
                circle.setCreateRule(cursor.getString(cursor.getColumnIndex("create_rule")));
                circles.add(circle);
            } while (cursor.moveToNext());
            // The flat rows go through listToTree and back through treeToList, and that resulting
            // order is what the list shows.
            List<CircleItemEntity> circleItemEntities = CircleTools.treeToList(CircleTools.listToTree(circles));
            adapter.setData(circleItemEntities);
        }
    }

    /**
     * Shows the circles as a single-choice list and keeps the chosen circle id as its selection
     * state.
     */
    private class CircleShareListAdapter extends BaseAdapter {
        private List<CircleItemEntity> data;
        /**
         * Zero means nothing selected, matching the check in sharaToCircle.
         */
        private long currentCircleId = 0;
        private Context context;

        public CircleShareListAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<CircleItemEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Read on the UI thread by sharaToCircle and on the background thread by ShareTask.
         */
        public long getCurrentCircle() {
            return currentCircleId;
        }

        /**
         * Redraws all rows so the radio buttons follow the new selection.
         */
        public void setCurrentCircleId(long currentCircleId) {
            this.currentCircleId = currentCircleId;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public CircleItemEntity getItem(int position) {
            // getItem and getItemId both assume data is non-null; getCount returns 0 when it is
            // null, so the ListView does not call them then.
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the circle id rather than the position, which onItemClick relies on.
            return data.get(position).getCircleId();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads the row's data before binding, since the recycled holder may still show
            // another circle.
            CircleItemEntity circleEntity = data.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_share_circle, null);
                holder = new ViewHolder();
                findView(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // At most one row is checked, namely the one whose circle id equals currentCircleId.
            if (currentCircleId == circleEntity.getCircleId()) {
                holder.radioBtn.setChecked(true);
            } else {
                holder.radioBtn.setChecked(false);
            }

            // Visibility is reset on each bind because recycled rows keep the state of the circle
            // they last showed.
            holder.textCircleDescription.setVisibility(View.VISIBLE);
            holder.textJoinerCount.setVisibility(View.GONE);
            // A parent id of 0 marks a top-level circle, drawn with the large icon and normal
            // background; other rows use the small icon and grey background.
            if (circleEntity.getParentId() == 0) {
                holder.imgCircle.setVisibility(View.VISIBLE);
                holder.imgCircleSmall.setVisibility(View.GONE);
                holder.textJoinerCount.setVisibility(View.VISIBLE);
                holder.viewContent.setBackgroundResource(R.drawable.bg_item_click);
                // FRIEND rows get a fixed name and local icon with no count or description. COMMON
                // rows load the icon from the web and show the member count and summary.
                switch (circleEntity.getType()) {
                    case "FRIEND":
                        holder.textJoinerCount.setVisibility(View.GONE);
                        holder.textCircleDescription.setVisibility(View.GONE);
                        holder.textCircleName.setText("好友圈");
                        holder.imgCircle.setImageResource(R.drawable.icon_circle_friends);
                        break;
                    case "COMMON":
                        holder.textCircleName.setText(circleEntity.getName());
                        ImageLoaderTools.getInstance(context).showWebCornerImg(circleEntity.getIcon(), R.drawable.default_picture, R.drawable.default_picture,
                                200, 30, holder.imgCircle);
                        holder.textJoinerCount.setVisibility(View.VISIBLE);
                        holder.textJoinerCount.setText("人数：" + circleEntity.getUserCount());
                        holder.textCircleDescription.setText(circleEntity.getSummary());
                        break;
                }
            } else {
                // Rows with a parent never show the member count.
                holder.imgCircle.setVisibility(View.GONE);
                holder.imgCircleSmall.setVisibility(View.VISIBLE);
                holder.textJoinerCount.setVisibility(View.GONE);
                holder.viewContent.setBackgroundResource(R.drawable.bg_item_click_grey);
                holder.textCircleName.setText(circleEntity.getName());
                ImageLoaderTools.getInstance(context).showWebCornerImg(circleEntity.getIcon(), R.drawable.default_picture, R.drawable.default_picture,
                        200, 30, holder.imgCircleSmall);
                holder.textCircleDescription.setText(circleEntity.getSummary());
            }

            return convertView;
        }

        private void findView(ViewHolder holder, View convertView) {
            holder.viewContent = convertView.findViewById(R.id.viewContent);
            holder.imgCircle = (ImageView) convertView.findViewById(R.id.imgCircle);
            holder.imgCircleSmall = (ImageView) convertView.findViewById(R.id.imgCircleSmall);
            holder.textCircleName = (TextView) convertView.findViewById(R.id.textCircleName);
            holder.textJoinerCount = (TextView) convertView.findViewById(R.id.textJoinerCount);
            holder.textCircleDescription = (TextView) convertView.findViewById(R.id.textCircleDescription);
            holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        class ViewHolder {
            View viewContent;
            ImageView imgCircle;
            ImageView imgCircleSmall;
            TextView textCircleName;
            TextView textJoinerCount;
            TextView textCircleDescription;
            RadioButton radioBtn;
        }
    }

    /**
     * Columns read by onCircleQueryCompleted; update_count is not read in this screen.
     */
    interface CirclesQuery {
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
                "create_rule"
        };
    }

    /**
     * Sends the share off the UI thread; params[0] is the text from the share dialog.
     */
    private class ShareTask extends AsyncTask<String, Void, String> {
        /**
         * Set only when the API call throws ApiException, and read in onPostExecute.
         */
        private String errorMessage;

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Sends the action id, the source circle id, the selected target circle id and the
                // text.
                result = CircleApi.getInstance(context).shareToCircle(actionId, circleId, adapter.getCurrentCircle(), params[0]);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DialogUtil.dismissLoadingDialog();
            // Success is judged by errorMessage being empty, not by the returned string. On
            // success the screen closes, and on failure it stays open so the user can retry.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                ToastMsg.show(context, "分享成功！");
                ShareIdeaToCircleActivity.this.finish();
            }
        }
    }
}
