/*
 * Builds a share post for a circle from text, pictures and at most one voice clip, then sends it
 * to the server off the main thread. Pictures arrive through onActivityResult from the camera or a
 * gallery picker, are compressed, and are added to the grid adapter. The voice clip is recorded
 * through MediaVoiceRecorder, whose callbacks feed the clip length and a failure flag into
 * endRecording, which wraps the file in a DataItemEntity. publishIdea requires at least one of
 * text, picture or voice and hands all three to CreateShareTask, which on success sends a local
 * broadcast with the circle id and closes the screen. imagUrl is shared between the picker dialog
 * and onActivityResult, so the camera branch must set it before the camera opens.
 */
package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.FeedApi;
import com.norrotra.jihequan.media.MediaVoiceRecorder;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.circle.adapter.CircleSharePicAdapter;
import com.norrotra.jihequan.ui.gallery.GalleryPicEntity;
import com.norrotra.jihequan.utils.CompressionPic;
import com.norrotra.jihequan.utils.StorageDirectory;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.utils.Utils;
import com.norrotra.jihequan.widget.NoScrollGridView;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogUtil;

import java.util.List;

/**
 * 发照片类型的分享
 */
public class CircleSharePicActivity extends BaseActivity implements
		View.OnClickListener, MediaVoiceRecorder.MediaCallBack {
	private static final String TAG = CircleSharePicActivity.class
			.getSimpleName();

	/**
	 * Extra key passed to the gallery picker and read back in onActivityResult to get the chosen
	 * picture.
	 */
	private static final String KEY_SELECT_PIC_RESULT = "selectResult";
	/**
	 * Request codes tell onActivityResult which picker returned; the two values must stay
	 * distinct.
	 */
	private static final int CODE_TAKE_PIC = 13;
	private static final int CODE_GET_PIC = 14;
	/**
	 * Checked in publishIdea on the trimmed text; typing past it is not blocked, it only turns the
	 * counter red.
	 */
	private static final int MAX_CHAR_LENGTH = 500;
	/**
	 * Holds the camera target URI (set before the camera opens) or the gallery path, and is read
	 * in onActivityResult to find the picture to compress.
	 */
	private String imagUrl = null;

	/** 头布局 **/
	private TopBar titleView;
	private TextView txtCharCount;
	private EditText editIdeaInfo;
	private NoScrollGridView gridViewPic;
	private CircleSharePicAdapter imgAdapter;
	/***************************语音部分* *****************************************/
	// 录音控制
	private MediaVoiceRecorder mediaVoiceRecorder;

	// 播放
	private ImageView imgVoiceIcon;
	private View viewVoice; // 语音播放部分
	private TextView txtVoiceLength;// 语音
	private ImageButton imgBtnDelete;

	// 添加语音
	private View viewAddVoice;
	private TextView textAddVoice;

	// 录音界面
	private View viewRecorderWrapper;
	private TextView txtRecordingTime;
	private Button btnRecordingStart;
	private ProgressBar progressMic;
	/**
	 * Last length reported by updateRecorder; endRecording stores it in the voice entity, and
	 * playVoice reads it back as seconds.
	 */
	private int voiceLength;

	// 播放语音
	private AnimationDrawable animDrawbale;
	/**
	 * Set to a new path when recording starts and cleared by onServiceFailure, so a null here
	 * after recording means the clip failed.
	 */
	private String voiceFilePath;

	// 字数统计
	private TextWatcher mTextEditorWatcher;

	/**
	 * Non-null only after a successful recording; publishIdea treats null or an empty value as no
	 * voice.
	 */
	private DataItemEntity voiceEntity = null;
	/************************ 语音部分end **************************************/
	private long circleId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		circleId = getIntent().getLongExtra("circleId", 0);
		setContentView(R.layout.activity_feed_share_pic);
		initView();
		// Created after initView; its callbacks (updateRecorder, onPlayComplete, onServiceFailure)
		// come back to this activity.
		mediaVoiceRecorder = new MediaVoiceRecorder(this); // 语音
	}

	private void initView() {
		titleView = (TopBar) findViewById(R.id.topBar);
		titleView.setImgBtnOnclickListenerLeft(this);
		titleView.setTextOnclickListenerRight(this);

		txtCharCount = (TextView) findViewById(R.id.txtCharCount);
		// The counter starts hidden, but the watcher still keeps its text current.
		txtCharCount.setVisibility(View.GONE);

		mTextEditorWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: 501 characters give "501/500" and turn the counter red.
				int currentLength = s.length();
				txtCharCount
						.setText(String.valueOf(currentLength + "/"
								+ MAX_CHAR_LENGTH));
				if (currentLength > MAX_CHAR_LENGTH) {
					txtCharCount.setTextColor(Color.RED);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editIdeaInfo = (EditText) findViewById(R.id.editIdeaInfo);
		editIdeaInfo.addTextChangedListener(mTextEditorWatcher);

		gridViewPic = (NoScrollGridView) findViewById(R.id.gridViewPic);
		imgAdapter = new CircleSharePicAdapter(context);
		gridViewPic.setAdapter(imgAdapter);

		/*****************录音部分***************/
		viewVoice = findViewById(R.id.viewVoice);
		viewVoice.setOnClickListener(this);
		imgVoiceIcon = (ImageView) findViewById(R.id.imgVoiceIcon);
		txtVoiceLength = (TextView) findViewById(R.id.voiceLength);
		imgBtnDelete = (ImageButton) findViewById(R.id.imgBtnDelete);
		imgBtnDelete.setOnClickListener(this);
		viewAddVoice = findViewById(R.id.viewAddVoice);
		viewAddVoice.setOnClickListener(this);
		textAddVoice = (TextView) findViewById(R.id.textAddVoice);
		/* 录音 */
		viewRecorderWrapper = findViewById(R.id.fragmentContent);
		viewRecorderWrapper.setVisibility(View.GONE);
		viewRecorderWrapper.setOnClickListener(this);
		txtRecordingTime = (TextView) findViewById(R.id.textRecordingTime);
		btnRecordingStart = (Button) findViewById(R.id.btnRecordingStart);
		btnRecordingStart.setOnClickListener(this);
		progressMic = (ProgressBar) findViewById(R.id.progressMic);
		// Amplitude values from updateRecorder are drawn on a 0 to 10 scale.
		progressMic.setMax(10);
	}

	public void showSelectDialog() {
		showSelectPicDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnLeft:
			// onCreateDialog ignores the id, so this shows the abandon-share confirmation.
			showDialog(R.id.imgBtnLeft);
			break;
		case R.id.viewVoice: // 播放录音
			playVoice();
			break;
		case R.id.imgBtnDelete: // 弹出对话框删除语音
			// Choice 0 removes the clip; any other choice only closes the dialog.
			UITools.showSelectDialog(context, "删除这条语音", new CharSequence[] {
					"删除", "取消" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						viewVoice.setVisibility(View.GONE);
						textAddVoice.setText("添加语音");
						textAddVoice.setTextColor(getResources().getColor(
								R.color.grey_800));
						// Clearing the entity is what makes publishIdea send no voice; the
						// recorded file itself is left in place.
						voiceEntity = null;
						if (mediaVoiceRecorder != null) {
							mediaVoiceRecorder.endPlayer();
						}
						break;
				    default:
					    break;
					}
				}
			});
			break;
		case R.id.viewAddVoice: // 添加录音
			showRecorder();
			break;
		case R.id.fragmentContent: // 隐藏录音界面
			hideRecorder();
			break;
		case R.id.btnRecordingStart: // 开始录音、结束录音
			toggleRecord();
			break;
		case R.id.textRight: // 发布随笔
			publishIdea();
			break;
		default:
			break;
		}
	}

	/**
	 * 播放语音
	 */
	private void playVoice() {
		if (voiceEntity != null) {
			// The animated background is set first and started in a posted Runnable, after the
			// view has taken the new drawable.
			imgVoiceIcon
					.setBackgroundResource(R.drawable.animation_voice_icon);
			imgVoiceIcon.post(new Runnable() {
				@Override
				public void run() {
					animDrawbale = (AnimationDrawable) imgVoiceIcon
							.getBackground();
					animDrawbale.start();
				}
			});
			// Clears the animation after the clip's length in seconds, e.g. a length of "5" gives
			// 5000 ms.
			imgVoiceIcon.postDelayed(new Runnable() {
				@Override
				public void run() {
					imgVoiceIcon.setBackgroundResource(0);
				}
			}, Integer.valueOf(voiceEntity.getLength()) * 1000);

			mediaVoiceRecorder.startPlayer(voiceEntity.getValue(),
					Integer.valueOf(voiceEntity.getLength()));
		}
	}

	private void showRecorder() {
		// The panel is reset every time it opens, so an earlier recording's time and label do not
		// show.
		txtRecordingTime.setText("00:00");
		btnRecordingStart.setText("开始录音");
		btnRecordingStart.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.icon_start_recording), null, null, null);
		viewRecorderWrapper.setVisibility(View.VISIBLE);
	}

	private void hideRecorder() {
		// Hiding the panel mid-recording stops the recorder first rather than leaving it running.
		if (isRecording) {
			endRecording();
		}
		viewRecorderWrapper.setVisibility(View.GONE);
	}

	private void toggleRecord() {
		if (!isRecording) {
			startRecording();
		} else {
			endRecording();
		}
	}
    private boolean isRecording = false;
	/**
	 * No recorder means the phone's microphone cannot be used, so a toast is shown instead.
	 */
	private void startRecording() {
		if (mediaVoiceRecorder == null) { // 是否支持录音
			Toast.makeText(CircleSharePicActivity.this, "无法使用手机话筒",
					Toast.LENGTH_SHORT).show();
		} else {
			// Each recording gets a fresh file path from StorageDirectory.
			voiceFilePath = StorageDirectory.getVoicePath();
			mediaVoiceRecorder.startRecorder(voiceFilePath);
			isRecording = true;
			btnRecordingStart.setText("结束录音");
			btnRecordingStart.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.icon_end_recording),
					null, null, null);
		}
	}

	private void endRecording() {
		// The flag is cleared before hideRecorder runs; otherwise hideRecorder would see a running
		// recording and call endRecording again in a loop.
		isRecording = false;
		mediaVoiceRecorder.endRecording();
		hideRecorder();
		// onServiceFailure clears the path when the recording failed, so no voice is made of it.
		if (voiceFilePath == null) {
			ToastMsg.show(context, "录音失败");
			return;
		}
		// 生成实体，设置录音文件
		voiceEntity = new DataItemEntity("voice", voiceFilePath,
				String.valueOf(voiceLength));
		// 录音成功
		viewVoice.setVisibility(View.VISIBLE);
		// The length is shown in seconds followed by an apostrophe, e.g. "12'".
		txtVoiceLength.setText(voiceLength + "'");
		textAddVoice.setText("重新录音");
		textAddVoice.setTextColor(getResources().getColor(R.color.red_400));
	}

	@Override
	public void updateRecorder(int amplitude, String time, int length) {
		txtRecordingTime.setText(time);
		progressMic.setProgress(amplitude);
		voiceLength = length;
	}

	@Override
	public void updatePlayer(int overTime) {

	}

	@Override
	public void onPlayComplete() {
		// animDrawbale is null when no playback has been started, hence the check.
		if (animDrawbale != null) {
			animDrawbale.stop();
		}
		imgVoiceIcon.setImageDrawable(context.getResources().getDrawable(
				R.drawable.ic_voice3));
	}

	@Override
	public void onServiceFailure(String msg) {
		// The recording, if one runs, has no usable file.
		voiceFilePath = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the picture list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CODE_TAKE_PIC: // 拍照
				if (imagUrl != null) {
					if (imagUrl.startsWith("file")) {
						imagUrl = imagUrl.substring(7);
					}
					Log.e(TAG, "imagUrl: " + imagUrl);
					// 压缩后加入列表
					CompressionPic compressionPic = new CompressionPic();
					compressionPic.toCompression(new String[] { imagUrl },
							new CompressionPic.CompressionInterface<String[], String[]>() {
								@Override
								public void onFailure() {
								}

								@Override
								public void onSuccess(String[] targetUrl,
										String[] targetWH) {
									if (targetUrl[0].startsWith("file")) {
										targetUrl[0] = new StringBuilder(
												targetUrl[0]).substring(7);
									}
									// The entity stores type "image", the compressed path and the
									// matching entry of the second result array.
									imgAdapter.addItem(new DataItemEntity(
											"image", targetUrl[0],
											targetWH[0]));
								}
							});
				}
				break;
			case CODE_GET_PIC: // 从图库选取
				// Only a non-null result replaces imagUrl with the picked path.
				if (data != null) {
					GalleryPicEntity selectedSinglePic = (GalleryPicEntity) data
							.getSerializableExtra(KEY_SELECT_PIC_RESULT);
					imagUrl = selectedSinglePic.imagePath;
				}
				if (imagUrl != null) {
					Log.e(TAG, "imagUrl: " + imagUrl);
					// 压缩后加入列表
					CompressionPic compressionPic = new CompressionPic();
					compressionPic.toCompression(new String[] { imagUrl },
							new CompressionPic.CompressionInterface<String[], String[]>() {
								@Override
								public void onFailure() {
								}

								@Override
								public void onSuccess(String[] targetUrl,
										String[] targetWH) {
									if (targetUrl[0].startsWith("file")) {
										targetUrl[0] = new StringBuilder(
												targetUrl[0]).substring(7);
									}
									imgAdapter.addItem(new DataItemEntity(
											"image", targetUrl[0],
											targetWH[0]));
								}
							});
				}
				break;
            default:
            	break;
			}
		}
		// The superclass always sees the result, whatever the code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void publishIdea() {
		boolean isContentEmpty = false;
		boolean isImgEmpty = false, isVoiceEmpty = false;
		// Network is checked before any content checks, so an offline user sees only that message.
		if (!Utils.isOnline(context)) {
			ToastMsg.show(context, "请先链接网络");
			return;
		}
		String content = editIdeaInfo.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			isContentEmpty = true;
		}
		// The limit counts trimmed characters, so leading and trailing spaces do not count.
		if (content.length() > MAX_CHAR_LENGTH) {
			ToastMsg.show(context, "最多可以输入500个字");
			return;
		}
		// The grid counts as empty when the list is null or the adapter count is exactly 1; any
		// other count is sent as is.
		if (imgAdapter.getList() == null || imgAdapter.getCount() == 1) {
			isImgEmpty = true;
		}
		if (voiceEntity == null || voiceEntity.getValue() == null
				|| voiceEntity.getValue().isEmpty()) {
			isVoiceEmpty = true;
		}
		// Only all three empty is rejected; text alone, a picture alone or a voice clip alone can
		// be posted.
		if (isContentEmpty && isImgEmpty && isVoiceEmpty) {
			ToastMsg.show(context, "输入一段文字或者选择一张照片或者输入一段语音吧");
			return;
		}
		// 正在发起，请耐心。。。
		DialogUtil.showLoadingDialog(context, "正在发起……");
		new CreateShareTask(content, voiceEntity, imgAdapter.getList())
				.execute();
	}

	/**
	 * 显示图库 or 拍照 选择框
	 */
	private void showSelectPicDialog() {
		UITools.showSelectDialog(context, "添加照片", new CharSequence[] { "拍照",
				"从图库选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// When no new image URI can be made, the camera is not opened and imagUrl
					// keeps its old value.
					Uri uri = StorageDirectory.getNewImageUrl();
					if (uri != null) {
						// Stored before launching because the camera writes to this URI and
						// onActivityResult must read it from there.
						imagUrl = uri.toString();
						UITools.jumpCameraTakePic(CircleSharePicActivity.this,
								CODE_TAKE_PIC, uri);
					}
					break;

				case 1:
					UITools.jumpSelectSinglePic(CircleSharePicActivity.this,
							CODE_GET_PIC, KEY_SELECT_PIC_RESULT);
					break;
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// One dialog serves every id; confirming hides the keyboard and closes the screen without
		// posting.
		return new AlertDialog.Builder(this).setMessage("是否放弃分享?")
				.setTitle("放弃分享")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						closeInput();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create();
	}

	/** 关闭软键盘 */
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the text field's window token, so it works only while that field is attached.
		imm.hideSoftInputFromWindow(editIdeaInfo.getWindowToken(), 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is stopped when the screen is no longer visible.
		if (mediaVoiceRecorder != null) {
			mediaVoiceRecorder.endPlayer();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A recording left running, e.g. through the home key, ends with the screen.
		if (isRecording) {
			mediaVoiceRecorder.endRecording();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while recording; otherwise it asks before abandoning the share.
		if (!isRecording) {
			showDialog(R.id.btn_back);
		}
	}

	/**
	 * Posts the share on a background thread; errorMessage carries the exception text from the
	 * background thread to onPostExecute.
	 */
	private class CreateShareTask extends AsyncTask<Void, Void, String> {

		private String errorMessage;

		private String content;
		private DataItemEntity voiceEntity;
		private List<DataItemEntity> imagePath;

		public CreateShareTask(String content, DataItemEntity voiceEntity,
				List<DataItemEntity> imagePath) {
			this.content = content;
			this.voiceEntity = voiceEntity;
			this.imagePath = imagePath;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when createShare throws, which onPostExecute reads as failure.
			String result = null;
			try {
				result = FeedApi.getInstance(context).createShare(circleId,
						content, voiceEntity, imagePath);
			} catch (ApiException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtil.dismissLoadingDialog();
			// The keyboard is hidden on both outcomes.
			closeInput();
			// createShare returns the server's reply, so a null result means it threw.
			if (result == null) {
				// The exception message is shown as is.
				ToastMsg.show(context, errorMessage);
				return;
			} else {
				// 发布成功，广播通知
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
						.getInstance(CircleSharePicActivity.this);
				// Receivers of this action get the circle id under the
				// "com.norrotra.jihequan.circle_id" extra.
				Intent intent = new Intent("com.norrotra.jihequan.new_idea_posted");
				intent.putExtra("com.norrotra.jihequan.circle_id", circleId);
				localBroadcastManager.sendBroadcast(intent);
				finish();
			}
		}
	}
}
