/*
 * Third step of phone registration: collects the SMS verification code for the phone number,
 * nickname, password and sex handed over in the launching Intent, then submits all five to
 * AccountManager. A two-minute CountDownTimer starts as soon as the screen loads and keeps the
 * resend link locked while it runs. Tapping the link after the countdown ends requests a new code
 * and restarts the countdown. A successful registration starts a login to the Easemob chat server
 * and opens the main screen. Both the back arrow and system back go through a confirmation dialog
 * before the activity finishes.
 */
package com.norrotra.jihequan.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.manager.AccountManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.http.manager.ManagerCallBack2;
import com.norrotra.jihequan.model.RegisterEntity;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.dialog.DialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.UnsupportedEncodingException;

public class RegisterThirdActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterThirdActivity.class.getSimpleName();

    private ImageView backBtn;

    private TextView textGetAuthcode;
    private EditText editAuthcode;
    private Button btnComplete;
    private String phoneNum;
    private String nickname;
    private String password;
    private String sex;
    /**
     * Countdown that gates the resend link. It is created in onCreate before loadData starts it,
     * and it is cancelled in onDestroy.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register_third);
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        nickname = intent.getStringExtra("nickname");
        password = intent.getStringExtra("password");
        sex = intent.getStringExtra("sex");
        // The countdown runs for 120000 ms and ticks every 1000 ms, so the label shows the whole
        // seconds left until onFinish restores the link.
        time = new TimeCount(2 * 60 * 1000, 1000);
        // initView must run before loadData, because loadData attaches listeners to the views that
        // initView looks up.
        initView();
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The back arrow and system back share one dialog. onCreateDialog ignores the id,
                // so the value passed here only keys the dialog that Activity caches.
                showDialog(R.id.btnLogout);
                break;
            case R.id.textGetAuthcode:
                // The code request is asynchronous. The countdown restarts and the old input is
                // cleared at once, whether or not the request later succeeds.
                reSendAuthCode();
                time.start();
                editAuthcode.setText("");
                break;
            case R.id.btnComplete:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops pending ticks from writing to the link after the activity is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showDialog(R.id.btnLogout);
    }

    private void initView() {
        // Tapping the root layout outside the input fields hides the soft keyboard.
        findViewById(R.id.traceroute_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        backBtn = (ImageView) findViewById(R.id.btn_back);
        editAuthcode = (EditText) findViewById(R.id.editAuthcode);
        textGetAuthcode = (TextView) findViewById(R.id.textGetAuthcode);
        btnComplete = (Button) findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);
    }

    private void loadData() {
        backBtn.setOnClickListener(this);
        textGetAuthcode.setOnClickListener(this);
        time.start();
    }

    /**
     * Only BACK closes this screen. LOGIN hands off to the main activity through UITools without
     * calling finish here.
     */
    private void jumpTo(JumpEvent event) {
        switch (event) {
            case BACK:
                finish();
                break;
            case LOGIN:
                UITools.jumpMainActivity(this);
                break;
            default:
                break;
        }

    }

    /**
     * 取消验证对话框（点击backBtn弹出的对话框）
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The same dialog is built for any id. Both buttons dismiss it, but only the positive one
        // abandons verification by finishing the activity.
        return new AlertDialog.Builder(this).setMessage("验证码已发送，收取短信要稍等，是否要放弃本次验证？").setTitle("取消验证")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        jumpTo(JumpEvent.BACK);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    private enum JumpEvent {
        BACK,
        LOGIN
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown is over, the resend text is shown without a seconds suffix and
            // the link becomes tappable again.
            textGetAuthcode.setText("重新发送验证码");
            textGetAuthcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The link is set unclickable on every tick, so it cannot request another code
            // mid-countdown. The seconds shown use integer division: 45800 ms left shows 45.
            textGetAuthcode.setClickable(false);
            textGetAuthcode.setText("重新发送验证码（" + millisUntilFinished / 1000 + "秒）");
        }
    }

    private void reSendAuthCode() {
        // The outcome is only reported as a toast. The countdown keeps running regardless of the
        // result.
        AccountManager.getInstance(getApplication()).getAuthCode("http://203.0.113.10:8080/x1371/login/sendAuthCode", phoneNum,
                new ManagerCallBack<String>() {

                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        ToastMsg.show(context, "发送成功");
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        ToastMsg.show(context, strMsg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Returns true when the trimmed code is null or empty, after showing a toast and focusing the
     * code field. This lets register stop before any network call.
     */
    private boolean isEmpty(String authCode) {
        boolean empty = false;
        if (TextUtils.isEmpty(authCode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            editAuthcode.requestFocus();
            empty = true;
        }
        return empty;
    }

    private void register() {
        String authCode = editAuthcode.getText().toString().trim();
        if (!isEmpty(authCode)) {
            try {
                // RegisterEntity carries all five values. The password is also passed separately
                // so that it comes back in onSuccess as psd for the chat login. The checked
                // UnsupportedEncodingException from this call is reported as a toast.
                AccountManager.getInstance(getApplication()).toRegist(new RegisterEntity(phoneNum, nickname, password,
                        sex, authCode), password, new ManagerCallBack2<UserEntity, String>() {
                    @Override
                    public void onSuccess(final UserEntity returnContent, final String psd) {
                        super.onSuccess(returnContent, psd);
                        ToastMsg.show(context, "注册成功");
                        // The chat login is started but not awaited. Navigation to the main screen
                        // happens immediately, whether or not the chat login later succeeds.
                        initEMChat(returnContent, psd);
                        jumpTo(JumpEvent.LOGIN);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        ToastMsg.show(context, strMsg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog is shown in onStart and dismissed in onFinish, so it
                        // brackets the request.
                        DialogUtil.showLoadingDialog(context, "正在注册……");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.dismissLoadingDialog();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ToastMsg.show(context, "输入内容转换失败");
            }
        }
    }

    private void initEMChat(final UserEntity returnContent, final String psd) {
        // 调用sdk登陆方法登陆聊天服务器
        EMChatManager.getInstance().login("user_" + returnContent.getUserId(), psd, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Saving the account name and password and updating the chat nickname are all done
                // inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        MyApplication.setEasemobUserName("user_" + returnContent.getUserId());// 账号名称
                        MyApplication.setUserPsd(psd);// 密码
                        // 更新当前用户的nickname
                        EMChatManager.getInstance().updateCurrentUserNick(returnContent.getName());
                        Log.d(TAG, "登陆聊天服务器成功！");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // A chat login failure is only logged. Registration has already succeeded, and the
                // user has been sent on.
                Log.d(TAG, "登陆聊天服务器失败！");
            }
        });
    }

}
