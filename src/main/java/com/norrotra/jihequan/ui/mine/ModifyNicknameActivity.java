/*
 * Edits the user's nickname. The field is prefilled with the current name, and the top bar's right
 * text validates the trimmed input and sends it to UserApi in a background task. On success the
 * activity returns RESULT_OK and closes; on failure it stays open with the error shown so the user
 * can retry.
 */
package com.norrotra.jihequan.ui.mine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.UserApi;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.RegularUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 修改昵称
 * 
 */
public class ModifyNicknameActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText editNickName;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        // Set before initView because the background-tap listener and the task both read this
        // field.
        context = this;
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.viewContent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Tapping the content area hides the soft keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        TopBar topBar = (TopBar) findViewById(R.id.topBar);

        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextOnclickListenerRight(this);

        editNickName = (EditText) findViewById(R.id.editNickname);

    }

    private void initData() {
        editNickName.setText(MyApplication.getUserEntity().getName());
        // Places the cursor after the last character of the prefilled name.
        editNickName.setSelection(MyApplication.getUserEntity().getName()
                .length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBtnLeft:
            finish();
            break;
        case R.id.textRight:
            modifyNickname();
            break;
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNickname() {
        String nickname = editNickName.getText().toString().trim();
        if (RegularUtil.checkNickName(this, nickname)) {
            // Comparing with the stored name avoids a request when nothing changed. For example, "
            // Tom " trims to "Tom" and counts as unchanged if the stored name is "Tom".
            if (MyApplication.getUserEntity().getName().equals(nickname)) {
                ToastMsg.show(context, "昵称没有变化");
            } else {
                new ModifyNickNameTask().execute(nickname);
            }
        }
    }

    /**
     * Sends the nickname on a background thread, and an ApiException's message lands in
     * errorMessage. onPostExecute either shows that message or reports success, sets RESULT_OK and
     * finishes.
     */
    private class ModifyNickNameTask extends AsyncTask<String, Void, Void> {

        private String errorMessage;

        @Override
        protected Void doInBackground(String... params) {
            try {
                UserApi.getInstance(context).modifyNikeName(params[0]);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                ToastMsg.show(context, "修改成功");
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}
