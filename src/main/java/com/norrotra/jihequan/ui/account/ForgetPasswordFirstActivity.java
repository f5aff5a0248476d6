/*
 * Runs the first step of password recovery. The user confirms a phone number, requests an SMS
 * code, then submits that code. On success the phone number is forwarded to
 * ForgetPasswordSecondActivity. A 120-second TimeCount keeps the resend link disabled and counting
 * down after a code is sent. The isSend flag is set on a successful send and cleared when the
 * timer ends; it decides whether leaving the screen asks for confirmation first.
 */
package com.norrotra.jihequan.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.manager.AccountManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.RegularUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomClearableEdittext;

/**
 * 从登陆界面进入忘记密码界面(获取验证码界面)
 */
public class ForgetPasswordFirstActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ForgetPasswordFirstActivity.class
			.getSimpleName();
	private AccountManager accountManager;
	/**
	 * Countdown that drives the resend link. It is created once in onCreate and cancelled in
	 * onDestroy so its callbacks stop touching views once the screen is gone.
	 */
	private TimeCount time;
	// 标题栏
	private ImageView backBtn;

	// 输入手机号界面
	private CustomClearableEdittext editPhoneNum, editAuthcode;
	private TextView textGetAuthcode;
	// 保存输入的手机号
	private String phoneNum;

	/**
	 * True from a successful send until the countdown finishes. While true, both the Back key and
	 * the back button ask before leaving.
	 */
	private boolean isSend = false;
	// 下一步按钮
	private Button btnNextStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_forget_psd_);
		// 120000 ms in total with 1000 ms ticks, so the label counts down from about 120 seconds
		// once a second.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		accountManager = AccountManager.getInstance(getApplication());
		// Prefills the phone number from the launching screen; getStringExtra yields null when the
		// extra is missing.
		phoneNum = this.getIntent().getStringExtra("phoneNum");
		initView();
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Once a code has been sent, leaving goes through the confirm dialog; otherwise the screen
		// simply closes.
		if (isSend) {
			showDialog(R.id.btnLogout);
		} else {
			this.finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the same confirm dialog for any id requested. Confirm finishes the screen through
		// jumpTo(BACK); Cancel only closes the dialog.
		return new AlertDialog.Builder(this)
				.setMessage("验证码已发送，收取短信要稍等，是否要放弃本次验证？").setTitle("取消验证")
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			if (isSend) {
				showDialog(R.id.btnLogout);
			} else {
				this.finish();
			}
			break;
		case R.id.textGetAuthcode: {
			getAuthCode();
			break;
		}
		case R.id.btnNextStep: {
			// Blocks repeated taps. nextStep re-enables the button on a local validation failure,
			// or when the request finishes.
			btnNextStep.setClickable(false);
			nextStep();
			break;
		}
		default:
			break;
		}
	}

	/** 初始化控件 */
	private void initView() {
		backBtn = (ImageView) this.findViewById(R.id.btn_back);
		editPhoneNum = (CustomClearableEdittext) this
				.findViewById(R.id.editPhoneNum);
		editAuthcode = (CustomClearableEdittext) this
				.findViewById(R.id.editAuthcode);
		textGetAuthcode = (TextView) this.findViewById(R.id.textGetAuthcode);
		btnNextStep = (Button) this.findViewById(R.id.btnNextStep);
	}

	/** 加载数据 和 Listener */
	private void loadData() {
		editPhoneNum.setText(phoneNum);// 设置手机号
		backBtn.setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
		textGetAuthcode.setOnClickListener(this);
	}

	private enum JumpEvent {
		BACK, NEXTSTEP
	}

	private void jumpTo(JumpEvent event) {
		switch (event) {
		case BACK: {// 回到登录界面
			this.finish();
			break;
		}
		case NEXTSTEP: {// 设置新密码界面
			Intent intent = new Intent(context,
					ForgetPasswordSecondActivity.class);
			intent.putExtra("phoneNum", phoneNum);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the link becomes tappable again and isSend clears, so Back
			// no longer asks.
			textGetAuthcode.setText("重新获取验证码");
			textGetAuthcode.setClickable(true);
			isSend = false;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-applied on every tick. For example, with 45300 ms left the label shows 45
			// seconds, because integer division drops the remainder.
			textGetAuthcode.setClickable(false);
			textGetAuthcode.setText("重新发送验证码（" + millisUntilFinished / 1000
					+ "秒）");
		}
	}

	/**
	 * 获得验证码
	 */
	private void getAuthCode() {
		// Re-reads the field rather than keeping the intent value, so edits made on this screen
		// are the ones used.
		phoneNum = editPhoneNum.getText().toString().trim();
		// 检查手机号是否有效
		if (RegularUtil.isPhone(this, phoneNum)) {

			String url = "http://203.0.113.10:8080/x1371/login/sendAuthCode";
			accountManager.getAuthCode(url, phoneNum,
					new ManagerCallBack<String>() {

						@Override
						public void onFailure(int code, String msg) {
							super.onFailure(code, msg);
							ToastMsg.show(context, "code: " + code + "msg: "
									+ msg);
						}

						@Override
						public void onSuccess(String returnContent) {
							super.onSuccess(returnContent);
							ToastMsg.show(context, "发送成功");
							// The countdown starts only after the server confirms the send. The
							// code field is cleared so it is ready for the new code.
							time.start();
							editAuthcode.setText("");
							isSend = true;
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});
		}
	}

	/** 校验验证码,通过后进入设置新密码界面 */
	private void nextStep() {
		// Both fields are trimmed and checked locally first. An empty code or an invalid phone
		// re-enables the button without any request.
		phoneNum = editPhoneNum.getText().toString().trim();// 电话号码
		String authcode = editAuthcode.getText().toString().trim();// 验证码
		if (RegularUtil.isEmpty(this, authcode)
				|| !RegularUtil.isPhone(this, phoneNum)) {
			btnNextStep.setClickable(true);
		} else {
			// Only the code is sent for checking. The phone number read above is what gets
			// forwarded to the next screen on success.
			accountManager.authAuthCode(authcode, new ManagerCallBack<String>() {

				@Override
				public void onSuccess(String returnContent) {
					super.onSuccess(returnContent);
					jumpTo(JumpEvent.NEXTSTEP);
				}

				@Override
				public void onFailure(int code, String msg) {
					super.onFailure(code, msg);
					ToastMsg.show(context, msg);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Re-enabled in onFinish so that both the success path and the failure path
					// restore the button.
					btnNextStep.setClickable(true);
				}

			});
		}
	}
}
