/*
 * Shows a centred, cancelable dialog with an optional title and message and two buttons that each
 * dismiss before telling the callback which was pressed. newInstance stores the title and content
 * in the arguments bundle, onCreate reads them back, and onCreateView hides whichever one is
 * empty. Neither button sends a value, so the caller learns the choice only from which callback
 * method runs.
 */
package com.norrotra.jihequan.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.utils.ScreenUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 简单消息对话框
 */
public class DialogMessageFragment extends DialogFragment {

	/**
	 * Filled in onCreate from the arguments; the title may be null, while the content is at worst
	 * empty.
	 */
	private String title, content;
	// Held strongly: callers pass anonymous callbacks that nothing else keeps, which a GC would drop;
	// empty in a dialog the system recreated, whose taps then only dismiss
	private AtomicReference<DialogButtonClickCallBack<String>> dialogButtonClickCallBack = new AtomicReference<>();

	public static DialogMessageFragment newInstance(String title, String content, DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
		DialogMessageFragment dialogMessageFragment = new DialogMessageFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		// Null and empty content are both stored as "", so content never reads back as null; the
		// title is stored as given, null included.
		if (!TextUtils.isEmpty(content)) {
			args.putString("content", content);
		} else {
			args.putString("content", "");
		}
		dialogMessageFragment.setArguments(args);
		dialogMessageFragment.setDialogButtonClickCallBack(dialogButtonClickCallBack);
		return dialogMessageFragment;
	}

	private void setDialogButtonClickCallBack(DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
		this.dialogButtonClickCallBack = new AtomicReference<>(dialogButtonClickCallBack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		content = getArguments().getString("content");
		// Cancelable by the back key and, through onCreateDialog, by an outside tap; closing that
		// way calls neither callback method.
		setCancelable(true);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.2f;
		// Two thirds of the screen width, so 1080 becomes 720 pixels; the height follows the
		// content.
		params.width = ScreenUtil.getScreenWidth() * 2 / 3;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_dialog_msg, container, false);
		TextView textMsgTitle = (TextView) view.findViewById(R.id.textMsgTitle);
		TextView textMsgContent = (TextView) view.findViewById(R.id.textMsgContent);
		Button btnMsgNegative = (Button) view.findViewById(R.id.btnMsgNegative);
		Button btnMsgPositive = (Button) view.findViewById(R.id.btnMsgPositive);
		// GONE rather than INVISIBLE, so a missing title or message takes no room and the dialog
		// shrinks to fit.
		if (TextUtils.isEmpty(title)) {
			textMsgTitle.setVisibility(View.GONE);
		} else {
			textMsgTitle.setText(title);
		}
		if (TextUtils.isEmpty(content)) {
			textMsgContent.setVisibility(View.GONE);
		} else {
			textMsgContent.setText(content);
		}
		btnMsgNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, then reported; both buttons pass null, so the method called is
				// the only answer.
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					dialogButtonClickCallBack.get().onNegativeClick(null);
				}
			}
		});
		btnMsgPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					dialogButtonClickCallBack.get().onPositiveClick(null);
				}
			}
		});
		return view;
	}
}
