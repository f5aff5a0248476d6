/*
 * Changes the password from three fields: old, new and confirmation. modifyPassword trims all
 * three and checks them in order for emptiness, then lets RegularUtil check the new pair. It
 * refuses a new password equal to the old one, and only then starts ModifyPsdTask with the old and
 * new values. The task reports the outcome, and on success it returns RESULT_OK and closes the
 * screen.
 */
package com.norrotra.jihequan.ui.mine;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.UserApi;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.RegularUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 修改密码
 * 
 */
public class ModifyPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText editOldPsd;
    private EditText editNewPsd;
    private EditText editNewConfirmPsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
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

        editOldPsd = (EditText) findViewById(R.id.editOldPsd);
        editNewPsd = (EditText) findViewById(R.id.editNewPsd);
        editNewConfirmPsd = (EditText) findViewById(R.id.editNewConfirmPsd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBtnLeft:
            finish();
            break;
        case R.id.textRight:
            modifyPassword();
            break;
        }
    }

    /**
     * 检查是否为空
     * 
     * @param editorContent
     *            编辑框内容
     * @param content
     *            内容描述
     * @param editor
     *            为空时获得焦点的编辑框
     * @return true 为空 false 不为空
     */
    private boolean isEmpty(String editorContent, String content, EditText editor) {
        // Returns true for null or empty text, after toasting the label followed by "不能为空" and
        // moving focus to the given editor. This puts the user on the first blank field.
        boolean result = false;
        if (TextUtils.isEmpty(editorContent)) {
            Toast.makeText(this, content + "不能为空", Toast.LENGTH_SHORT).show();
            editor.requestFocus();
            result = true;
        }
        return result;

    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        String oldPassword = editOldPsd.getText().toString().trim();
        String newPassword = editNewPsd.getText().toString().trim();
        String confirmPassword = editNewConfirmPsd.getText().toString().trim();

        // The && chain stops at the first empty field, so only one toast appears. For example,
        // with the old password filled but the new one blank, the toast names the new password and
        // the confirmation is never checked. Text is trimmed first, so a field of only spaces
        // counts as empty.
        if (!isEmpty(oldPassword, "旧密码", editOldPsd)
                && !isEmpty(newPassword, "新密码", editNewPsd)
                && !isEmpty(confirmPassword, "确认密码", editNewConfirmPsd)) {
            if (RegularUtil.checkPassword(this, newPassword, confirmPassword)) {
                // Compared after trimming, so "abc " and "abc" count as the same password.
                if (newPassword.equals(oldPassword)) {
                    Toast.makeText(this, "新密码与旧密码相同", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The old password becomes params[0] and the new one params[1] in the task;
                    // the confirmation is not sent.
                    new ModifyPsdTask().execute(oldPassword, newPassword);
                }
            }
        }
    }

    /**
     * Runs the change off the main thread. A failed call leaves its ApiException message in
     * errorMessage, and onPostExecute shows it instead of finishing.
     */
    private class ModifyPsdTask extends AsyncTask<String, Void, Void> {

        private String errorMessage;

        @Override
        protected Void doInBackground(String... params) {
            try {
                UserApi.getInstance(context).modifyPsd(params[0], params[1]);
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
