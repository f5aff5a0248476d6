/*
 * Runs the startup sequence shown behind the welcome layout. It restores the saved user, then
 * clears the image and voice caches and reads the gallery's albums on a background thread. After
 * that it asks the server whether a session is already authenticated. If not, and a user was
 * saved, it logs in silently with the stored phone and password and then logs into the chat
 * server. Each branch ends in afterinit, which opens either the main screen or the login screen.
 */
package com.norrotra.jihequan.ui.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.manager.AccountManager;
import com.norrotra.jihequan.http.manager.MainManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.http.manager.ManagerCallBack2;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.gallery.GalleryAlbumEntity;
import com.norrotra.jihequan.ui.gallery.GalleryHelper;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.norrotra.jihequan.utils.StorageDirectory;
import com.norrotra.jihequan.utils.ToastMsg;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.util.List;

public class WelcomeActivity extends BaseActivity {
	private static final String TAG = WelcomeActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		// The saved user is put into the application first, because isAuthenticated later chooses
		// between a silent login and the login screen by whether this entity is null.
		MyApplication.setUserEntity(SharedPreferencesHelper.getInstance(context).getUserEntity());

		// Cache clearing and album loading run off the main thread; the authentication check is
		// started from onPostExecute, so it always follows them.
		new GetDataTask().execute();
	}

	/**
	 * Every branch of the startup chain finishes here: true opens the main screen and false opens
	 * the login screen.
	 */
	private void afterinit(boolean isLogin) {
		if (isLogin) {
			UITools.jumpMainActivity(this);
		} else {
			UITools.jumpLoginActivity(this);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<GalleryAlbumEntity>> {

		@Override
		protected void onPostExecute(List<GalleryAlbumEntity> result) {
			super.onPostExecute(result);
			// 判断是否认证
			isAuthenticated();
		}

		/**
		 * Both cache directories are emptied and removed, then the gallery's image buckets are
		 * read; the returned list is what onPostExecute receives.
		 */
		@Override
		protected List<GalleryAlbumEntity> doInBackground(Void... params) {
			/* 清除多余缓存文件 */
			// 缓存图片
			clearCache(new File(StorageDirectory.getImageDirectory()));
			// 缓存语音
			clearCache(new File(StorageDirectory.getVoiceDirectory()));

			// 加载相册图片数据
			return GalleryHelper.getInstance().getImageBucket();
		}
	}

	/**
	 * Deletes depth first: files go directly, and a directory goes only after each child has been
	 * handled, so for a/b.jpg the file is deleted before a. A path that does not exist is neither
	 * a file nor a directory and is left alone; a null listing is handled like an empty directory.
	 */
	private void clearCache(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File childFile[] = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
			} else {
				for (File f : childFile) {
					clearCache(f);
				}
				file.delete();
			}
		}
	}

	/**
	 * 判断是否认证
	 */
	private void isAuthenticated() {
		MainManager.getInstance(getApplication()).isAuthenticated(new ManagerCallBack<Boolean>() {

			@Override
			public void onSuccess(Boolean returnContent) {
				super.onSuccess(returnContent);
				// A live session goes straight in, a saved user gets a silent login, and with
				// neither the login screen opens.
				if (returnContent) {
					afterinit(true);
				} else if (MyApplication.getUserEntity() != null) {
					login();
				} else {
					afterinit(false);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				super.onFailure(code, msg);
				// A failed check shows the server's message and falls back to the login screen.
				ToastMsg.show(context, msg);
				afterinit(false);
			}
		});
	}

	/**
	 * 用户登陆
	 */
	private void login() {
		// The try covers starting the login call; an exception there sends the user to the login
		// screen rather than leaving them on this screen.
		try {
			AccountManager.getInstance(context).toLogin(MyApplication.getUserEntity().getPhone(), MyApplication.getUserEntity().getPassword(),
					new ManagerCallBack2<UserEntity, String>() {
						@Override
						public void onSuccess(UserEntity returnContent, String psd) {
							super.onSuccess(returnContent, psd);
							// The password handed back by the login callback is what the chat
							// login uses.
							initEMChat(psd);
						}

						@Override
						public void onFailure(int code, String msg) {
							super.onFailure(code, msg);
							ToastMsg.show(context, msg);
							afterinit(false);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			afterinit(false);
		}
	}

	/**
	 * 登陆聊天服务器
	 */
	private void initEMChat(final String psd) {
		// Chat account names are the user id prefixed with "user_", so id 42 logs in as user_42.
		EMChatManager.getInstance().login("user_" + MyApplication.getUserEntity().getUserId(), psd, new EMCallBack() {//回调
			@Override
			public void onSuccess() {
				// The chat name, password and nickname are stored on the UI thread before the main
				// screen is opened.
				runOnUiThread(new Runnable() {
					public void run() {
						MyApplication.setEasemobUserName("user_" + MyApplication.getUserEntity().getUserId());
						MyApplication.setUserPsd(psd);
						EMChatManager.getInstance().updateCurrentUserNick(MyApplication.getUserEntity().getName());
						Log.d("main", "登陆聊天服务器成功！");
						afterinit(true);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// A chat login failure still lets the user in, only without the chat name and
				// password being stored.
				Log.d("main", "登陆聊天服务器失败！");
				// 不成功也允许进入系统
				afterinit(true);
			}
		});
	}


}
