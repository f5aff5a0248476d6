/*
 * Runs the second step of password recovery. It takes the phone number from the first step, checks
 * the new password and its confirmation locally, then submits them through AccountManager. A
 * loading dialog is shown for the duration of the request. On success it logs in to the chat
 * server with the returned user id and the callback's second value. It then jumps to login, which
 * finishes this screen.
 */
package com.norrotra.jihequan.ui.account;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.manager.AccountManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack2;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.RegularUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomClearableEdittext;
import com.norrotra.jihequan.widget.dialog.DialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.UnsupportedEncodingException;

/**
 * 从登陆界面进入忘记密码界面(设置新密码界面)
 */
public class ForgetPasswordSecondActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ForgetPasswordSecondActivity.class
			.getSimpleName();
	private AccountManager accountManager;
	// 标题栏
	private ImageView backBtn;

	// 设置新密码界面
	private CustomClearableEdittext editUserNewPsd, editUserRePsd;
	private Button btnComplete;
	// 保存输入的手机号
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_forget_psd_second_);
		accountManager = AccountManager.getInstance(getApplication());
		// Set by ForgetPasswordFirstActivity's next step; this is the number whose password gets
		// reset.
		phoneNum = this.getIntent().getStringExtra("phoneNum");
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {// 回到请输入验证码界面
			jumpTo(JumpEvent.BACK);
			break;
		}
		case R.id.btnComplete: {// 提交新密码信息
			submitNewPassword();
			break;
		}
		default:
			break;
		}
	}

	private enum JumpEvent {
		BACK, LOGIN
	}

	/** 初始化控件 和 点击事件 */
	private void initView() {
		backBtn = (ImageView) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		editUserNewPsd = (CustomClearableEdittext) this
				.findViewById(R.id.editUserNewPsd);
		editUserRePsd = (CustomClearableEdittext) this
				.findViewById(R.id.editUserRePsd);
		btnComplete = (Button) this.findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(this);
	}

	private void jumpTo(JumpEvent event) {
		switch (event) {
		case BACK: {// 回到请输入验证码界面
			this.finish();
			break;
		}
		case LOGIN: {// 跳转到登录界面
			UITools.jumpLoginActivity(ForgetPasswordSecondActivity.this);
			break;
		}
		default:
			break;
		}
	}

	private void submitNewPassword() {
		String newPassword = editUserNewPsd.getText().toString().trim();
		String confirmPassword = editUserRePsd.getText().toString().trim();
		// Both trimmed values go to RegularUtil.checkPassword; when it returns false, nothing is
		// submitted.
		if (!RegularUtil.checkPassword(this, newPassword, confirmPassword)) {
			// 不合法
		} else {// 合法
			try {
				// The call can throw UnsupportedEncodingException, which is caught below and
				// reported with a toast.
				accountManager.forgetPasswordSetNewPassword(phoneNum,
						newPassword, new ManagerCallBack2<UserEntity, String>() {

							@Override
							public void onSuccess(UserEntity returnContent,
									String params) {
								super.onSuccess(returnContent, params);
								ToastMsg.show(context, "设置新密码成功");
								// The chat login runs through its own callback, so the jump to
								// login below does not wait for it.
								initEMChat(returnContent, params);
								jumpTo(JumpEvent.LOGIN);

							}

							@Override
							public void onFailure(int code, String msg) {
								super.onFailure(code, msg);
								ToastMsg.show(context, msg);
							}

							@Override
							public void onStart() {
								super.onStart();
								// The loading dialog opened here is closed in onFinish, which runs
								// after both success and failure.
								DialogUtil.showLoadingDialog(context,
										"正在提交……");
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

	/** 登录环信聊天服务器 */
	private void initEMChat(final UserEntity returnContent, final String psd) {
		// The chat account name is "user_" plus the numeric id, so 42 gives "user_42". This
		// matches what UITools.jumpChatActivity passes to the chat screen.
		EMChatManager.getInstance().login(
				"user_" + returnContent.getUserId(),
				psd, new EMCallBack() {
					@Override
					public void onSuccess() {
						// Posts the bookkeeping to the UI thread. The stored user name, password
						// and nickname are updated only after a successful login.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyApplication
										.setEasemobUserName("user_"
												+ returnContent.getUserId());
								MyApplication.setUserPsd(psd);
								EMChatManager.getInstance()
										.updateCurrentUserNick(
												returnContent.getName());
								Log.d(TAG, "登陆聊天服务器成功！");
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						// A failed chat login is only logged; the user has already been sent on to
						// the login screen.
						Log.d(TAG, "登陆聊天服务器失败！");
					}
				});
	}
}
