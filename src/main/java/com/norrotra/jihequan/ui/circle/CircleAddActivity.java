/*
 * Lists circles the user can join: top-level ones when the parent id is 0, or children of the
 * parent id passed in the Intent. Each circle is joined according to its join rule.
 * LoadCircleListTask fetches page 1 from CircleApi for a search key and hands the result to
 * CircleListAdapter. The adapter keeps the full list plus a filtered view matched against the
 * search box text. Typing filters locally, while the keyboard search action reloads from the
 * server. Join outcomes from AddCircleTask, the password dialog and CircleIntroductionActivity's
 * result all go through updateCircleJoinStatus, so the row buttons redraw.
 */
package com.norrotra.jihequan.ui.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomSearchEditText;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogConfirmFragment;
import com.norrotra.jihequan.widget.dialog.DialogPasswordFragment;

import java.util.ArrayList;
import java.util.List;

public class CircleAddActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent extra read in getIntentData. A missing extra leaves parentId at 0, which selects the
     * top-level title and shows the descriptions.
     */
    public static final String KEY_PARENT_ID = "parent_id";
    private long parentId = 0;
    private CircleListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_add);
        getIntentData();
        initView();
        // Initial load with an empty key. It runs after initView because the task delivers its
        // result to adapter.
        loadCircleList("");
    }

    private void getIntentData() {
        parentId = getIntent().getLongExtra(KEY_PARENT_ID, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the circle details with request code 0, the code that onActivityResult checks for.
        Intent intentIntroduction = new Intent(context, CircleIntroductionActivity.class);
        intentIntroduction.putExtra("circleId", adapter.getItem(position).getCircleId());
        startActivityForResult(intentIntroduction, 0);
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        // The details screen reports which circle changed and its new join status.
                        // A circleId of 0 means no id came back, so nothing is updated.
                        long circleId = data.getLongExtra("circleId", 0);
                        int circleJoinStatus = data.getIntExtra("circle_join_status", 0);
                        if (circleId != 0)
                            adapter.updateCircleJoinStatus(circleId, circleJoinStatus);
                    }
                    break;
            }
        }
    }

    private void initView() {
        final TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A non-zero parent means sub-circles, so both the title and the adapter's isSmall flag
        // switch on parentId.
        topBar.setTextStringCenter(parentId != 0 ? "添加小圈" : "添加大圈");

        CustomSearchEditText editCustomSearch = (CustomSearchEditText) findViewById(R.id.editCustomSearch);
        // 监听文字去事件
        editCustomSearch.addTextWatcher(new CustomSearchEditText.MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit only refilters the list already loaded. No request is made until the
                // keyboard search action fires.
                adapter.setUserInput(s.toString());
            }
        });
        // 注册软键盘的回车搜索事件
        editCustomSearch.setOnEditorActionListener(new CustomSearchEditText.MyOnEditorActionListener() {
            @Override
            public void onEditorAction(String editString) {
                // A null or empty string reloads with an empty key, which gives the unfiltered
                // server list.
                if (editString == null || editString.isEmpty()) {
                    loadCircleList("");
                } else {
                    loadCircleList(editString);
                }
            }
        });

        adapter = new CircleListAdapter(this, parentId != 0);
        ListView listCircle = (ListView) findViewById(R.id.listCircles);
        listCircle.setAdapter(adapter);
        listCircle.setOnItemClickListener(this);
    }

    private void loadCircleList(String searchKey) {
        // Each call starts a new AsyncTask, and earlier tasks are not cancelled, so the task that
        // finishes last sets the data.
        new LoadCircleListTask().execute(searchKey);
    }

    private class CircleListAdapter extends BaseAdapter {
        /**
         * Rows currently shown: either the same list object as listAll when there is no filter, or
         * a new list holding only the matches.
         */
        private List<CircleItemEntity> listContains = null;
        /**
         * Last list received from the server. It stays null until the first successful load, and
         * while it is null getCount returns 0.
         */
        private List<CircleItemEntity> listAll = null;
        private String userInput = null;
        private boolean isSmall = false;
        private FragmentActivity context;

        public CircleListAdapter(FragmentActivity context, boolean isSmall) {
            this.context = context;
            this.isSmall = isSmall;
        }

        /**
         * Reapplies the current search text, so a reload keeps the user's filter.
         */
        public void setData(List<CircleItemEntity> list) {
            this.listAll = list;
            setUserInput(userInput);
        }

        /**
         * 设置搜索框的输入值，并且过滤listAll，重新初始化listContains
         */
        public void setUserInput(String userInput) {
            this.userInput = userInput;
            if (listAll != null) {
                if (userInput == null || userInput.isEmpty()) {
                    listContains = listAll;
                    notifyDataSetChanged();
                } else {
                    // A row matches on a case-sensitive substring of its name or its summary. For
                    // example, the input ab keeps a circle named Fab even if its summary lacks ab.
                    listContains = new ArrayList<CircleItemEntity>();
                    for (int i = 0; i < listAll.size(); i++) {
                        if (listAll.get(i).getName().contains(userInput) || listAll.get(i).getSummary().contains(userInput)) {
                            listContains.add(listAll.get(i));
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Sets the status on every matching entry in both lists and then redraws. It expects
         * setData to have supplied a non-null list first.
         */
        private void updateCircleJoinStatus(long circleId, int circleStatus) {
            for (int i = 0; i < listAll.size(); i++) {
                if (listAll.get(i).getCircleId() == circleId) {
                    listAll.get(i).setCurrentUserIsJoin(circleStatus);
                }
            }
            for (int i = 0; i < listContains.size(); i++) {
                if (listContains.get(i).getCircleId() == circleId) {
                    listContains.get(i).setCurrentUserIsJoin(circleStatus);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listContains != null ? listContains.size() : 0;
        }

        @Override
        public CircleItemEntity getItem(int position) {
            // Returns null instead of throwing when no rows are shown.
            return listContains == null || listContains.size() == 0 ? null : listContains.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. The real circle id comes from getItem.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView mItemView;
            // Rows are inflated once and their child views are cached in an ItemView tag. Every
            // field below is reset on each bind, because recycled rows still hold the previous
            // circle's state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_add_circle, null);
                mItemView = new ItemView();
                findView(mItemView, convertView);
                convertView.setTag(mItemView);
            } else {
                mItemView = (ItemView) convertView.getTag();
            }
            final CircleItemEntity circleEntity = listContains.get(position);
            // The icon loads through ImageLoaderTools, with default_picture passed for both
            // fallback drawables.
            ImageLoaderTools.getInstance(context).showWebCornerImg(circleEntity.getIcon(), R.drawable.default_picture, R.drawable.default_picture, 200, 30,
                    mItemView.imgCircle);
            mItemView.textCircleTitle.setText(circleEntity.getName());
            mItemView.textJoinerCount.setText(circleEntity.getUserCount() + "");
            // Sub-circle lists hide the summary. The summary is still set, so highlighting below
            // behaves the same for both list types.
            if (isSmall) {
                mItemView.textCircleDescription.setVisibility(View.GONE);
            } else {
                mItemView.textCircleDescription.setVisibility(View.VISIBLE);
            }
            mItemView.textCircleDescription.setText(circleEntity.getSummary());

            // Only DID_NOT_JOIN gets a click handler that starts a join. The joined and pending
            // states show a grey, unclickable label on a transparent background.
            switch (circleEntity.getCurrentUserIsJoin()) {
                case CircleItemEntity.CircleJoinStatus.DID_NOT_JOIN:
                    mItemView.btnJoinCircle.setText("加入");
                    mItemView.btnJoinCircle.setClickable(true);
                    mItemView.btnJoinCircle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinCircle(circleEntity);
                        }
                    });
                    mItemView.btnJoinCircle.setTextColor(context.getResources().getColor(R.color.blue_400));
                    mItemView.btnJoinCircle.setBackgroundResource(R.drawable.shape_circle_item_btn_bg);
                    break;
                case CircleItemEntity.CircleJoinStatus.JOINED_NO_SHORTCUTS:
                case CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS:
                    mItemView.btnJoinCircle.setText("已加入");
                    mItemView.btnJoinCircle.setClickable(false);
                    mItemView.btnJoinCircle.setTextColor(context.getResources().getColor(R.color.grey_400));
                    mItemView.btnJoinCircle.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    break;
                case CircleItemEntity.CircleJoinStatus.REQUEST_WAIT:
                    mItemView.btnJoinCircle.setText("等待审核");
                    mItemView.btnJoinCircle.setClickable(false);
                    mItemView.btnJoinCircle.setTextColor(context.getResources().getColor(R.color.grey_400));
                    mItemView.btnJoinCircle.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    break;
            }

            // The last row shows the long divider and the others show the short one. With 5 rows,
            // only position 4 gets the long line.
            if (position != getCount() - 1) {
                mItemView.lineShort.setVisibility(View.VISIBLE);
                mItemView.lineLong.setVisibility(View.GONE);
            } else {
                mItemView.lineShort.setVisibility(View.GONE);
                mItemView.lineLong.setVisibility(View.VISIBLE);
            }

            // 包含字符高亮
            if (userInput != null && !userInput.isEmpty()) {
                highContainText(mItemView.textCircleTitle, circleEntity.getName());
                highContainText(mItemView.textCircleDescription, circleEntity.getSummary());
            }

            return convertView;
        }

        /**
         * Colours only the first occurrence red. For example, the text abcab with input ab gets a
         * span over indices 0 to 2. The text is left plain when there is no match.
         */
        private void highContainText(TextView textView, String text) {
            if (text.contains(userInput)) {
                SpannableStringBuilder ss = new SpannableStringBuilder(text);
                ss.setSpan(new ForegroundColorSpan(Color.RED), text.indexOf(userInput), text.indexOf(userInput) + userInput.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(ss);
            }
        }

        protected void joinCircle(final CircleItemEntity circleItemEntity) {
            // getJoinRule must return the exact name of a JoinRule constant. valueOf throws
            // IllegalArgumentException for any other string.
            switch (CircleItemEntity.JoinRule.valueOf(circleItemEntity.getJoinRule())) {
                case UNRESERVED:
                    // Open circles are joined directly, with two empty extra parameters.
                    new AddCircleTask(circleItemEntity).execute("", "");
                    break;
                case CONFIRM:
                    // Opens DialogConfirmFragment with the current user's name. The string
                    // returned by the positive click becomes the first join parameter.
                    DialogConfirmFragment.newInstance(MyApplication.getUserEntity().getName(), new DialogButtonClickCallBack<String>() {
                        @Override
                        public void onNegativeClick(String data) {

                        }

                        @Override
                        public void onPositiveClick(String data) {
                            new AddCircleTask(circleItemEntity).execute(data, "");
                        }
                    }).show(context.getSupportFragmentManager(), "DialogConfirmFragment");
                    break;
                case PASSWORD:
                    // No AddCircleTask runs here. On the positive click, the adapter marks the
                    // circle with status 2, shows a toast and broadcasts the change, the same
                    // local result as an open join.
                    DialogPasswordFragment.newInstance(circleItemEntity.getCircleId(), new DialogButtonClickCallBack<String>() {
                        @Override
                        public void onNegativeClick(String data) {

                        }

                        @Override
                        public void onPositiveClick(String data) {
                            ToastMsg.show(context, "添加成功！");
                            updateCircleJoinStatus(circleItemEntity.getCircleId(), 2);
                            CircleTools.sendCircleChangeBroadcast(CircleListAdapter.this.context);
                        }
                    }).show(context.getSupportFragmentManager(), "DialogPasswordFragment");
                    break;
            }
        }

        private void findView(ItemView holder, View convertView) {
            holder.imgCircle = (ImageView) convertView.findViewById(R.id.imgCircle);
            holder.textCircleTitle = (TextView) convertView.findViewById(R.id.textCircleTitle);
            holder.textJoinerCount = (TextView) convertView.findViewById(R.id.textJoinerCount);
            holder.textCircleDescription = (TextView) convertView.findViewById(R.id.textCircleDescription);
            holder.btnJoinCircle = (Button) convertView.findViewById(R.id.btnJoinCircle);
            holder.lineShort = convertView.findViewById(R.id.lineShort);
            holder.lineLong = convertView.findViewById(R.id.lineLong);
        }

        class ItemView {
            ImageView imgCircle;
            TextView textCircleTitle;
            TextView textJoinerCount;
            TextView textCircleDescription;
            Button btnJoinCircle;
            View lineShort;
            View lineLong;
        }

    }

    /**
     * Sends a join request for one circle in the background. params[0] and params[1] are passed
     * straight to CircleApi.joinCircle, so callers must supply both.
     */
    private class AddCircleTask extends AsyncTask<String, Void, String> {
        private CircleItemEntity circleItemEntity;
        private String errorMessage;

        public AddCircleTask(CircleItemEntity circleItemEntity) {
            this.circleItemEntity = circleItemEntity;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return CircleApi.getInstance(context).joinCircle(circleItemEntity.getCircleId(), params[0], params[1]);
            } catch (ApiException e) {
                e.printStackTrace();
                // The error is stored here and read in onPostExecute, which AsyncTask runs on the
                // UI thread after doInBackground returns.
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-empty error message is shown, and the row is left unchanged.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                // Confirm circles only send an application, so the row moves to status 3. Other
                // rules join at once with status 2 and notify other screens through CircleTools'
                // broadcast.
                if (CircleItemEntity.JoinRule.valueOf(circleItemEntity.getJoinRule()) == CircleItemEntity.JoinRule.CONFIRM) {
                    ToastMsg.show(context, "已发送申请！");
                    adapter.updateCircleJoinStatus(circleItemEntity.getCircleId(), 3);
                } else {
                    ToastMsg.show(context, "添加成功！");
                    adapter.updateCircleJoinStatus(circleItemEntity.getCircleId(), 2);
                    CircleTools.sendCircleChangeBroadcast(CircleAddActivity.this.context);
                }
            }
        }
    }

    private class LoadCircleListTask extends AsyncTask<String, Void, List<CircleItemEntity>> {
        private String errorMessage;

        @Override
        protected List<CircleItemEntity> doInBackground(String... params) {
            try {
                // Always requests page 1 of the circles under parentId that match the key.
                return CircleApi.getInstance(context).getCircleListByPageNumByKeyByParentId(parentId, params[0], 1);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<CircleItemEntity> circleItemEntities) {
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                // On error the previous list stays shown. Otherwise the result replaces listAll
                // and the current filter is reapplied.
                adapter.setData(circleItemEntities);
            }
        }

    }
}
