/*
 * Logs the user in either with phone and password or through WeChat. Both paths end in the same
 * callback, which logs into the chat server and opens the main screen. The WeChat path is split:
 * the button sends an auth request to WeChat, WXEntryActivity stores WeChat's answer in
 * MyApplication.resp, and onResume picks it up. From there the code is exchanged for a token, then
 * user info, then the app's own login.
 */
package com.norrotra.jihequan.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.manager.AccountManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.http.manager.ManagerCallBack2;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomClearableEdittext;
import com.norrotra.jihequan.widget.dialog.DialogUtil;
import com.norrotra.jihequan.wxapi.entity.WeixinUserInfoEntity;
import com.norrotra.jihequan.wxapi.entity.WxinAccessTokenEntity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 登陆界面: phone and password, and the ways to register, reset the password or log in with WeChat.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both go into the WeChat requests: the app id into the auth request and the token URL, the
	 * secret only into the token URL.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	private CustomClearableEdittext editPhoneNum, editPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_login);
		editPhoneNum = (CustomClearableEdittext) findViewById(R.id.editPhoneNum);
		editPassword = (CustomClearableEdittext) findViewById(R.id.editPassword);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.textForgetPsd).setOnClickListener(this);
		findViewById(R.id.textRegister).setOnClickListener(this);
		findViewById(R.id.btnWeixinLogin).setOnClickListener(this);
	}

	/** WXEntryActivity leaves WeChat's answer to the auth request in MyApplication.resp */
	@Override
	protected void onResume() {
		super.onResume();
		BaseResp resp = MyApplication.resp;
		// Clearing the shared field first means one answer is handled once; a later resume without
		// a new answer finds null and does nothing.
		MyApplication.resp = null;
		// Cancelled or refused auth, or any other kind of response, is dropped without a message.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			wxGetAccessToken(((SendAuth.Resp) resp).code);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			login();
			break;
		case R.id.textForgetPsd:
			startActivity(new Intent(context, ForgetPasswordFirstActivity.class)
					.putExtra("phoneNum", editPhoneNum.getText().toString().trim()));
			break;
		case R.id.textRegister:
			startActivity(new Intent(context, RegisterFirstActivity.class));
			break;
		case R.id.btnWeixinLogin:
			SendAuth.Req req = new SendAuth.Req();
			// The user-info scope is what lets the token be used for the later sns/userinfo call.
			req.scope = "snsapi_userinfo";
			req.state = "jihequan";
			WXAPIFactory.createWXAPI(this, WX_APP_ID, false).sendReq(req);
			break;
		default:
			break;
		}
	}

	/** 微信登陆: code → access token → user info → the app's own login */
	private void wxGetAccessToken(String code) {
		AccountManager.getInstance(context).WXGetAccessToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ WX_APP_ID + "&secret=" + WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code",
				new ManagerCallBack<WxinAccessTokenEntity>() {
					@Override
					public void onSuccess(WxinAccessTokenEntity token) {
						super.onSuccess(token);
						// A reply without an access token counts as failure and stops the chain
						// before the user-info request.
						if (token.getAccess_token() == null) {
							ToastMsg.show(context, "微信登陆失败");
							return;
						}
						AccountManager.getInstance(context).WXGetUserInfo("https://api.weixin.qq.com/sns/userinfo?access_token="
								+ token.getAccess_token() + "&openid=" + token.getOpenid(), new ManagerCallBack<WeixinUserInfoEntity>() {
							@Override
							public void onSuccess(WeixinUserInfoEntity info) {
								super.onSuccess(info);
								wxLogin(info);
							}

							@Override
							public void onFailure(int code, String msg) {
								super.onFailure(code, msg);
								ToastMsg.show(context, msg);
							}
						});
					}

					@Override
					public void onFailure(int code, String msg) {
						super.onFailure(code, msg);
						ToastMsg.show(context, msg);
					}
				});
	}

	private void wxLogin(WeixinUserInfoEntity info) {
		try {
			// Passes the WeChat nickname, unionid, sex and avatar URL to the app's login and
			// reuses loginCallBack, so from here WeChat login behaves like phone login.
			AccountManager.getInstance(context).wxLogin(info.getNickname(), info.getUnionid(), info.getSex(),
					info.getHeadimgurl(), loginCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 用户登陆 */
	private void login() {
		String phone = editPhoneNum.getText().toString().trim();
		// Unlike the phone number, the password is not trimmed, so any spaces typed in it are
		// kept.
		String password = editPassword.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastMsg.show(context, "手机号不能为空");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastMsg.show(context, "密码不能为空");
			return;
		}
		try {
			AccountManager.getInstance(context).toLogin(phone, password, loginCallBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by phone and WeChat login. onStart shows the loading dialog, onFinish dismisses it,
	 * and onFailure toasts the server's message. onSuccess passes the user and the password value
	 * it receives on to the chat login.
	 */
	private final ManagerCallBack2<UserEntity, String> loginCallBack = new ManagerCallBack2<UserEntity, String>() {
		@Override
		public void onStart() {
			super.onStart();
			DialogUtil.showLoadingDialog(context, "正在登陆……");
		}

		@Override
		public void onSuccess(UserEntity returnContent, String psd) {
			super.onSuccess(returnContent, psd);
			initEMChat(returnContent, psd);
		}

		@Override
		public void onFailure(int code, String msg) {
			super.onFailure(code, msg);
			ToastMsg.show(context, msg);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			DialogUtil.dismissLoadingDialog();
		}
	};

	/** 登陆聊天服务器; the app is entered whether it succeeds or not */
	private void initEMChat(final UserEntity user, final String psd) {
		// The chat account name comes from the app's user id; for example, user id 42 gives
		// "user_42". The same password value is used for the chat login.
		final String chatName = "user_" + user.getUserId();
		EMChatManager.getInstance().login(chatName, psd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The chat SDK's results are moved onto the UI thread before stored values change
				// and the next screen starts.
				runOnUiThread(new Runnable() {
					public void run() {
						// Name and password are saved only after a successful chat login.
						MyApplication.setEasemobUserName(chatName);
						MyApplication.setUserPsd(psd);
						EMChatManager.getInstance().updateCurrentUserNick(user.getName());
						UITools.jumpMainActivity(LoginActivity.this);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						UITools.jumpMainActivity(LoginActivity.this);
					}
				});
			}
		});
	}
}
