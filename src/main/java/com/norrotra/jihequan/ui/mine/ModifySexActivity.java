/*
 * Lets the user pick a sex with two radio buttons preset from the stored user. The choice is sent
 * through UserApi in a background task, which returns RESULT_OK and closes the screen on success.
 */
package com.norrotra.jihequan.ui.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.UserApi;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 修改性别
 * 
 */
public class ModifySexActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field because the save click reads its state; the girl button is needed only once,
     * to preset it.
     */
    private RadioButton radioBoy;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sex);
        initView();
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setTextOnclickListenerRight(this);
        
        radioBoy = (RadioButton) findViewById(R.id.radioBoy);
        // Each button is checked only on an exact match, so a null or other stored value leaves
        // both unchecked.
        radioBoy.setChecked("男".equals(MyApplication.getUserEntity().getSex()));
        RadioButton radioGirl = (RadioButton) findViewById(R.id.radioGirl);
        radioGirl.setChecked("女".equals(MyApplication.getUserEntity().getSex()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBtnLeft:
            finish();
            break;
        case R.id.textRight:
            // Only radioBoy is read: when it is checked "男" is sent, and otherwise "女" is sent,
            // including when neither button was checked.
            new ModifySexTask().execute(radioBoy.isChecked() ? "男" : "女");
            break;
        }
    }

    /**
     * An ApiException's message is kept in errorMessage. onPostExecute then either shows it and
     * stays open, or reports success, sets RESULT_OK and finishes.
     */
    private class ModifySexTask extends AsyncTask<String, Void, Void> {

        private String errorMessage;

        @Override
        protected Void doInBackground(String... params) {
            try {
                UserApi.getInstance(context).modifySex(params[0]);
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
