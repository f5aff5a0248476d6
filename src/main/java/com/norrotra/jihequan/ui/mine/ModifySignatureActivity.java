/*
 * Lets the signed-in user edit their signature. The input box is filled from the user entity held
 * by MyApplication. The top bar's right text sends the trimmed text through UserApi on a
 * background AsyncTask. On the UI thread, the result then shows either an error toast or a success
 * toast, after which the keyboard is hidden and the screen closes. The left image button closes
 * the screen without sending anything.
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
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

public class ModifySignatureActivity extends BaseActivity implements View.OnClickListener {
    private EditText editSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_signature);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Both top-bar callbacks arrive here because initView registers this activity as the
        // listener for each of them.
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.textRight:
                modifySignature();
                break;
        }
    }

    /**
     * 初始化标题栏和签名输入框
     */
    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextOnclickListenerRight(this);

        editSignature = (EditText) findViewById(R.id.editSignature);
        editSignature.setText(MyApplication.getUserEntity().getSignature());
        if (!TextUtils.isEmpty(editSignature.getText().toString().trim())) {
            // Places the cursor at the end of the trimmed text. For a stored "hi  " the trimmed
            // length is 2, so the cursor sits before the trailing spaces. A blank or empty
            // signature skips this step.
            editSignature.setSelection(editSignature.getText().toString().trim().length());
        }
    }

    /**
     * 修改签名
     */
    private void modifySignature() {
        String signature = editSignature.getText().toString().trim();

        // The network call must not run on the UI thread, so the text is handed to the task as its
        // only parameter. An empty string is sent as it is.
        new ModifySignatureTask().execute(signature);
    }

    /**
     * 隐藏或显示软键盘
     *
     * @param v     view的实例
     * @param isShow 是否显示软键盘
     */
    private void hideOrShowSystemKeyBoard(View v, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {    //显示软键盘
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        } else {        //隐藏软键盘
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private class ModifySignatureTask extends AsyncTask<String, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null when the API call
         * does not throw.
         */
        private String errorMessage;

        @Override
        protected Void doInBackground(String... params) {
            String signature = params[0];
            try {
                UserApi.getInstance(context).modifySignature(signature);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success is judged only by errorMessage being empty.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                ToastMsg.show(context, "修改成功");
                // Hides the keyboard using the input box's window token before finish closes the
                // screen.
                hideOrShowSystemKeyBoard(editSignature, false);
                finish();
            }
        }
    }
}
