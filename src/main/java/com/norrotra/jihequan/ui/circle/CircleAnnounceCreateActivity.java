/*
 * Lets the user write an announcement for one circle and submit it. The circle id arrives in the
 * launching intent under "circleId". The right top-bar text submits the trimmed text through a
 * background task that calls the circle API, and the left button just closes. On success the
 * activity sets RESULT_OK and finishes, which is the result the announcement list waits for before
 * reloading. On failure the API message is toasted and the screen stays open for another try.
 */
package com.norrotra.jihequan.ui.circle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogUtil;

public class CircleAnnounceCreateActivity extends BaseActivity implements View.OnClickListener {

    private EditText editAnnounce;

    private long circleId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_announce_create);

        getIntentData();

        initView();
    }

    private void getIntentData() {
        circleId = getIntent().getLongExtra("circleId", 0);
        // Zero is the default when the extra is absent, so it marks a launch without a circle.
        // finish() only schedules the close, so onCreate still goes on to initView.
        if (circleId == 0) {
            finish();
        }
    }

    private void initView() {
        editAnnounce = (EditText) findViewById(R.id.editAnnounce);

        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextOnclickListenerRight(this);
    }


    private void launchAnnounce() {
        String content = editAnnounce.getText().toString().trim();

        // Trimming first means whitespace-only input counts as empty and never reaches the server.
        if (TextUtils.isEmpty(content)) {
            ToastMsg.show(context, "输入一些公告内容吧");
        } else {
            new CreateAnnounceTask().execute(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft: {
                finish();
            }
            break;
            case R.id.textRight: {
                // 发起公告
                launchAnnounce();
            }
            break;
        }
    }


    private class CreateAnnounceTask extends AsyncTask<String, Void, String> {

        /**
         * Set only in the background when the API throws. An empty value in onPostExecute is what
         * counts as success, whatever string the API returned.
         */
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadingDialog(context, "正在发起公告……");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                return CircleApi.getInstance(context).createAnnounce(circleId, params[0]);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DialogUtil.dismissLoadingDialog();

            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                ToastMsg.show(context, "发起成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
