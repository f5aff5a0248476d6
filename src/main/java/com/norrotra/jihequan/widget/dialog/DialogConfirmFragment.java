/*
 * Shows a centred dialog that cannot be cancelled, whose text field starts as a greeting built
 * from the user name given to newInstance, and hands the trimmed text to the callback when
 * confirmed. newInstance puts the name in the arguments bundle and the callback in a field.
 * onCreate reads the name back before onCreateView uses it, and onStart sizes the window once the
 * view exists. Either button disables input, dismisses, then reports to the callback if one is
 * held.
 */
package com.norrotra.jihequan.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.utils.ScreenUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 确认用户对话框
 */
public class DialogConfirmFragment extends DialogFragment {

	private String userName;
	private EditText editInput;
	private Button btnInputPositive;
	/**
	 * Held strongly: callers pass anonymous callbacks that nothing else keeps, which a GC would
	 * drop, and the tap would then reach no one. Empty in a dialog the system recreated, whose
	 * taps then only dismiss.
	 */
	private AtomicReference<DialogButtonClickCallBack<String>> dialogButtonClickCallBack = new AtomicReference<>();

	/**
	 * The name travels in the arguments bundle, which the system restores with a recreated
	 * fragment; the callback is only stored in the field and is not restored.
	 */
	public static DialogConfirmFragment newInstance(String userName, DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
		DialogConfirmFragment dialogConfirmFragment = new DialogConfirmFragment();
		Bundle arg = new Bundle();
		arg.putString("userName", userName);
		dialogConfirmFragment.setArguments(arg);
		dialogConfirmFragment.setDialogButtonClickCallBack(dialogButtonClickCallBack);
		return dialogConfirmFragment;
	}

	private void setDialogButtonClickCallBack(DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
		this.dialogButtonClickCallBack = new AtomicReference<>(dialogButtonClickCallBack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before onCreateView, which builds the greeting from this value.
		userName = getArguments().getString("userName");
		// Together with setCanceledOnTouchOutside(false), this keeps back presses and outside taps
		// from closing the dialog, so it ends only through its two buttons.
		setCancelable(false);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.2f;
		// Two thirds of the screen width, multiplied before the integer division: 1080 gives 2160
		// / 3 = 720 pixels.
		params.width = ScreenUtil.getScreenWidth() * 2 / 3;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.widget_dialog_input, container, false);
		Button btnInputNegative = (Button) view.findViewById(R.id.btnInputNegative);
		btnInputPositive = (Button) view.findViewById(R.id.btnInputPositive);
		editInput = (EditText) view.findViewById(R.id.editInput);
		editInput.setText("我是 " + userName);
		// Places the cursor after the prefilled text so typing appends to it.
		editInput.setSelection(editInput.length());
		btnInputNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locks the field and the confirm button before dismissing, so no further edit or
				// confirm can slip in while the dialog closes.
				editInput.setEnabled(false);
				btnInputPositive.setEnabled(false);
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					dialogButtonClickCallBack.get().onNegativeClick(null);
				}
			}
		});
		editInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps confirm enabled only while the field holds text; spaces alone count as
				// text, so "  " enables it and the trimmed value passed on is then empty.
				if (TextUtils.isEmpty(s.toString())) {
					btnInputPositive.setEnabled(false);
				} else {
					btnInputPositive.setEnabled(true);
				}
			}
		});
		btnInputPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editInput.setEnabled(false);
				btnInputPositive.setEnabled(false);
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					// Surrounding spaces are dropped before reporting, so " abc " arrives as
					// "abc".
					dialogButtonClickCallBack.get().onPositiveClick(editInput.getText().toString().trim());
				}
			}
		});
		return view;
	}
}
