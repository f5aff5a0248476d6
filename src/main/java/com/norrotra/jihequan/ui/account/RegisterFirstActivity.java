/*
 * Collects and checks the first registration details, then asks the server to send an SMS code to
 * the phone. On success it opens RegisterThirdActivity with phone, nickname, password and sex as
 * extras and closes this screen. Nothing is registered here; the values only travel on in the
 * Intent.
 */
package com.norrotra.jihequan.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.manager.AccountManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.RegularUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomClearableEdittext;

/**
 * 注册: phone, nickname, password twice and sex; sends the code, then RegisterThirdActivity takes it
 */
public class RegisterFirstActivity extends BaseActivity implements View.OnClickListener {

	private CustomClearableEdittext editPhoneNum, editNickname, editPassword, editConfirmPassword;
	private RadioButton radioBoy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_register_first);
		editPhoneNum = (CustomClearableEdittext) findViewById(R.id.editPhoneNum);
		editNickname = (CustomClearableEdittext) findViewById(R.id.editNickname);
		editPassword = (CustomClearableEdittext) findViewById(R.id.editPassword);
		editConfirmPassword = (CustomClearableEdittext) findViewById(R.id.editConfirmPassword);
		radioBoy = (RadioButton) findViewById(R.id.radioBoy);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btnNextStep).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btnNextStep:
			nextStep();
			break;
		default:
			break;
		}
	}

	private void nextStep() {
		final String phone = editPhoneNum.getText().toString().trim();
		final String nickname = editNickname.getText().toString().trim();
		// The password is kept exactly as typed, while phone and nickname are trimmed.
		final String password = editPassword.getText().toString();
		// The checks run in order and stop at the first that returns false, so a bad phone number
		// ends the step before the nickname is checked. Each check gets this activity as its
		// context.
		if (!RegularUtil.isPhone(this, phone) || !RegularUtil.checkNickName(this, nickname)
				|| !RegularUtil.checkPassword(this, password, editConfirmPassword.getText().toString())) {
			return;
		}
		AccountManager.getInstance(getApplication()).getAuthCode("http://203.0.113.10:8080/x1371/login/sendAuthCode",
				phone, new ManagerCallBack<String>() {
					@Override
					public void onSuccess(String returnContent) {
						super.onSuccess(returnContent);
						// Sex is read when the code request succeeds, not when the button was
						// pressed: 男 if radioBoy is checked, otherwise 女.
						startActivity(new Intent(context, RegisterThirdActivity.class).putExtra("phoneNum", phone)
								.putExtra("nickname", nickname).putExtra("password", password)
								.putExtra("sex", radioBoy.isChecked() ? "男" : "女"));
						// This screen is finished so going back from the next step does not return
						// to it.
						finish();
					}

					@Override
					public void onFailure(int code, String msg) {
						super.onFailure(code, msg);
						ToastMsg.show(context, msg);
					}
				});
	}
}
