/*
 * Shows a full-width menu pinned to the bottom of the screen and reports which entry was tapped by
 * pairing a callback method with an index. The first two entries call onNegativeClick with 0 and
 * 1, the next two call onPositiveClick with 0 and 1, and the cancel button only dismisses. Every
 * entry dismisses before reporting, and the back key or a tap outside closes the menu without any
 * callback.
 */
package com.norrotra.jihequan.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.utils.ScreenUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 列表菜单对话框
 */
public class DialogMenuFragment extends DialogFragment {

	/**
	 * Held strongly, as in the other dialogs: callers pass anonymous callbacks that nothing else
	 * keeps, which a GC would drop, and taps would then only dismiss. Empty in a menu the system
	 * recreated, whose taps then only dismiss.
	 */
	private AtomicReference<DialogButtonClickCallBack<Integer>> dialogButtonClickCallBack = new AtomicReference<>();

	/**
	 * Takes no arguments bundle, so the callback field is the fragment's only state and a
	 * recreated menu has none.
	 */
	public static DialogMenuFragment newInstance(DialogButtonClickCallBack<Integer> dialogButtonClickCallBack) {
		DialogMenuFragment dialogMenuFragment = new DialogMenuFragment();
		dialogMenuFragment.setDialogButtonClickCallBack(dialogButtonClickCallBack);
		return dialogMenuFragment;
	}

	private void setDialogButtonClickCallBack(DialogButtonClickCallBack<Integer> dialogButtonClickCallBack) {
		this.dialogButtonClickCallBack = new AtomicReference<>(dialogButtonClickCallBack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and, via setCanceledOnTouchOutside(true), outside taps close the menu;
		// neither reaches the callback.
		setCancelable(true);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.dimAmount = 0.2f;
		// Spans the full screen width and sits at the bottom, unlike the centred two-thirds
		// dialogs.
		params.width = ScreenUtil.getScreenWidth();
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
		View view = inflater.inflate(R.layout.widget_dialog_menu, container, false);
		view.findViewById(R.id.textToCircle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					// textToCircle and textToFriend share onNegativeClick and are told apart by 0
					// and 1, so callers must switch on the method and the index together.
					dialogButtonClickCallBack.get().onNegativeClick(0);
				}
			}
		});
		view.findViewById(R.id.textToFriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					dialogButtonClickCallBack.get().onNegativeClick(1);
				}
			}
		});
		view.findViewById(R.id.textRefresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					// The pairing repeats on onPositiveClick: 0 here for textRefresh, 1 below for
					// textReport.
					dialogButtonClickCallBack.get().onPositiveClick(0);
				}
			}
		});
		view.findViewById(R.id.textReport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					dialogButtonClickCallBack.get().onPositiveClick(1);
				}
			}
		});
		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses and tells the callback nothing, the same outcome as a back
				// press.
				dismiss();
			}
		});
		return view;
	}
}
