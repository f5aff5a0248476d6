/*
 * Shows the user's past feedback in a list and lets them send new feedback. onCreate binds the
 * views and adapter, then starts LoadFeedBackListTask, which fetches the list off the main thread
 * and hands it to FeedbackAdapter. Pressing send trims the editor text into the shared content
 * field and starts ToFeedBackTask, which posts it. On success the editor is cleared and the list
 * is reloaded through the same load task. If a task catches an ApiException with a message, that
 * message is shown as a toast and the screen is left as it was.
 */
package com.norrotra.jihequan.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.FeedBackApi;
import com.norrotra.jihequan.model.FeedbackEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.TimeHelper;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

import java.util.List;

/**
 * 反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackEditor;
    private TextView sendBtn;


    private ListView listView;
    private FeedbackAdapter feedbackAdapter;
    /**
     * Trimmed text of the last send, written on the main thread by toFeedBack before
     * ToFeedBackTask starts and read by that task in the background.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
    }

    private void initView() {
        TopBar titleView = (TopBar) findViewById(R.id.topBar);
        titleView.setImgBtnOnclickListenerLeft(this);

        listView = (ListView) findViewById(R.id.listview);

        feedbackEditor = (EditText) findViewById(R.id.feedback_editor);
        sendBtn = (TextView) findViewById(R.id.send_btn);

        feedbackAdapter = new FeedbackAdapter(context);

    }

    private void initData() {
        // The adapter starts with no data, so the list stays empty until the load task finishes.
        listView.setAdapter(feedbackAdapter);
        sendBtn.setOnClickListener(this);
        loadFeedbackData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.send_btn:
                toFeedBack();
                break;
        }
    }

    private void toFeedBack() {

        // Whitespace-only input trims to empty and is rejected with a toast, so no request is
        // sent.
        content = feedbackEditor.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastMsg.show(context, "请先输入内容");
        } else {
            new ToFeedBackTask().execute();
        }

    }

    public void loadFeedbackData() {
        new LoadFeedBackListTask().execute();
    }

    /**
     * Read-only adapter over the fetched feedback; a null list counts as zero rows.
     */
    public class FeedbackAdapter extends BaseAdapter {
        private List<FeedbackEntity> list = null;
        private Context context;

        public FeedbackAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Replaces the whole list at once; passing null empties the view.
         */
        public void setData(List<FeedbackEntity> list) {
            this.list = list;
            notifyDataSetChanged(); // 数据集变化后,通知adapter
        }

        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (list != null) {
                return list.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position stands in as the id.
            return position;
        }

        //设置item是否可点击
        @Override
        public boolean areAllItemsEnabled() {

            // With isEnabled also returning false, rows draw no selection and fire no item clicks.
            return false;
        }

        //设置item中的所有元素是否可点击
        @Override
        public boolean isEnabled(int position) {

            return false;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView mItemView;
            // A fresh row inflates the layout and stores its ItemView holder as the tag; a
            // recycled row reuses that holder and skips findViewById.
            if (convertView == null) {
                // 加载布局为一个视图
                convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, null);
                mItemView = new ItemView();

                findView(mItemView, convertView);

                convertView.setTag(mItemView);
            } else {
                mItemView = (ItemView) convertView.getTag();
            }


            // list is non-null here because getCount returns 0 for a null list, so the ListView
            // requests no rows.
            FeedbackEntity feedback = list.get(position);
            mItemView.feedbackContent.setText(feedback.getContent());
            mItemView.feedbackCreateTime.setText(TimeHelper.buildTimeNormal(feedback.getCreateTime()));


            return convertView;
        }

        public void findView(ItemView itemView, View convertView) {
            itemView.feedbackContent = (TextView) convertView.findViewById(R.id.feedback_content);
            itemView.feedbackCreateTime = (TextView) convertView.findViewById(R.id.feedback_creaktime);

        }

        private class ItemView {   //自定义控件集合

            TextView feedbackContent;
            TextView feedbackCreateTime;
        }

    }

    /**
     * Sends content once; result holds the server reply, or null when the call threw.
     */
    private class ToFeedBackTask extends AsyncTask<Void, Void, String> {
        private String errorMessage;

        @Override
        protected String doInBackground(Void... voids) {

            String result = null;
            try {
                result = FeedBackApi.getInstance(context).toFeedBack(content);
            } catch (ApiException e) {
                e.printStackTrace();
                // errorMessage is set only in this catch, and onPostExecute uses it to tell
                // failure from success.
                errorMessage = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so it can show toasts and change the editor
            // directly.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);

            } else {
                Log.d("--反馈成功", "反馈成功== " + result);
                ToastMsg.show(context, "反馈成功！");
                feedbackEditor.setText("");
                // Fetching the list again makes the newly sent entry appear.
                loadFeedbackData();
            }
        }
    }

    private class LoadFeedBackListTask extends AsyncTask<Void, Void, List<FeedbackEntity>> {

        private String errorMessage;

        @Override
        protected List<FeedbackEntity> doInBackground(Void... voids) {
            List<FeedbackEntity> result = null;
            try {
                result = FeedBackApi.getInstance(context).getFeedBackList();
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }

            return result;
        }


        @Override
        protected void onPostExecute(List<FeedbackEntity> list) {
            super.onPostExecute(list);
            // On failure the adapter keeps the data it already had.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                feedbackAdapter.setData(list);
            }
        }
    }
}
