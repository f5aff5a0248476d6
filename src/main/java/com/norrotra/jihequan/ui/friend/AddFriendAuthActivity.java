/*
 * Lets the user write a verification note and send a friend request to the user whose id arrives
 * in the launching intent. The text box is prefilled from the "name" extra. The right top-bar
 * action trims and formats the note and passes it to a background task, which calls the friend API
 * off the main thread. On success the activity returns RESULT_OK with the same userId and closes;
 * on an API error it stays open and shows the error message.
 */
package com.norrotra.jihequan.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.FriendApi;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.RegularUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogUtil;

/**
 * 发送添加好友的申请描述
 * 
 */
public class AddFriendAuthActivity extends BaseActivity {
	private long userId;
	private String name;

	private EditText contentEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_authentication);

		Intent intent = getIntent();
		// The extra is unboxed into a primitive long, so the launching intent must carry a Long
		// "userId" extra or this line throws a NullPointerException.
		userId = (Long) intent.getSerializableExtra("userId");
		name = intent.getStringExtra("name");

		initView();
		initData();
	}

	private void initView() {
		TopBar topBar = (TopBar) findViewById(R.id.topBar);
		topBar.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		topBar.setTextOnclickListenerRight(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendRequest();
			}
		});

		contentEt = (EditText) findViewById(R.id.content_et);
	}

	private void initData() {
		// The default note is "我是" followed by the name extra; for example, a name of "X" gives
		// "我是X".
		contentEt.setText("我是" + name);
	}

	private void sendRequest() {
		String content = contentEt.getText().toString().trim(); // 验证说明
		// After trim this only turns an empty result into "", so the request is still sent with an
		// empty note.
		if (TextUtils.isEmpty(content)) {
			content = "";
		}
		content = RegularUtil.formatString(content);
		new AddFriendTask().execute(content);
	}

	/**
	 * errorMessage is written in doInBackground and read in onPostExecute, which AsyncTask runs
	 * only after doInBackground has returned.
	 */
	private class AddFriendTask extends AsyncTask<String, Void, Void> {
		private String errorMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.showLoadingDialog(context, "正在发送……");
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				FriendApi.getInstance(context).requestFriend(userId, params[0]);
			} catch (ApiException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			DialogUtil.dismissLoadingDialog();
			// Failure is detected only through a non-empty exception message, so an ApiException
			// with an empty message is reported as a success.
			if (! TextUtils.isEmpty(errorMessage)) {
				ToastMsg.show(context, errorMessage);
			}
			else {
				ToastMsg.show(context, "发送成功");

				Intent intent = new Intent();
				// Sends the same user id back so the caller can tell which user the request was
				// sent to.
				intent.putExtra("userId", userId);
				setResult(Activity.RESULT_OK, intent);
				finish();

			}

		}
	}
}
