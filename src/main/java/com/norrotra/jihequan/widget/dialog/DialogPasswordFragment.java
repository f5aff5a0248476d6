/*
 * Asks for a four-character circle password, shows each typed character in its own box, and tries
 * to join circle circleId with it on a background thread. The text watcher mirrors the trimmed
 * input into the boxes, saves it in inputPsd and enables confirm only at length four. Confirm
 * starts an AddCircleTask, which calls CircleApi.joinCircle and then updates the dialog on the
 * main thread. A failure clears the input and shows the error, the third failure locks the input,
 * and success reports to the callback and dismisses.
 */
package com.norrotra.jihequan.widget.dialog;

import android.app.Dialog;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.utils.ScreenUtil;
import com.norrotra.jihequan.utils.ToastMsg;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 圈子密码对话框
 */
public class DialogPasswordFragment extends DialogFragment {

	/**
	 * Starts at 1 and gains one per failed join; it reaches 4 on the third failure, which locks
	 * the input for good.
	 */
	private int errorTime = 1;
	private long circleId;
	/**
	 * Last non-empty trimmed input, sent by the confirm button; clearing the field leaves the old
	 * value here.
	 */
	private String inputPsd;
	private TextView textCirclePsd1, textCirclePsd2, textCirclePsd3, textCirclePsd4, textPsdTitle;
	private Button btnPsdPositive;
	private EditText editCirclePsd;
	private ProgressBar progressCirclePsd;
	// Held strongly: callers pass anonymous callbacks that nothing else keeps, which a GC would drop;
	// empty in a dialog the system recreated, which then reports to no one
	private AtomicReference<DialogButtonClickCallBack<String>> dialogButtonClickCallBack = new AtomicReference<>();

	public static DialogPasswordFragment newInstance(long circleId, DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
		DialogPasswordFragment dialogPasswordFragment = new DialogPasswordFragment();
		Bundle arg = new Bundle();
		arg.putLong("circleId", circleId);
		dialogPasswordFragment.setArguments(arg);
		dialogPasswordFragment.setDialogButtonClickCallBack(dialogButtonClickCallBack);
		return dialogPasswordFragment;
	}

	private void setDialogButtonClickCallBack(DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
		this.dialogButtonClickCallBack = new AtomicReference<>(dialogButtonClickCallBack);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		circleId = getArguments().getLong("circleId");
		// Not cancelable and, below, not closed by outside taps, so the dialog ends only through
		// the negative button or a successful join.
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
		View view = inflater.inflate(R.layout.widget_circle_psd, container, false);
		textPsdTitle = (TextView) view.findViewById(R.id.textPsdTitle);
		textCirclePsd1 = (TextView) view.findViewById(R.id.textCirclePsd1);
		textCirclePsd2 = (TextView) view.findViewById(R.id.textCirclePsd2);
		textCirclePsd3 = (TextView) view.findViewById(R.id.textCirclePsd3);
		textCirclePsd4 = (TextView) view.findViewById(R.id.textCirclePsd4);
		editCirclePsd = (EditText) view.findViewById(R.id.editCirclePsd);
		Button btnPsdNegative = (Button) view.findViewById(R.id.btnPsdNegative);
		btnPsdPositive = (Button) view.findViewById(R.id.btnPsdPositive);
		progressCirclePsd = (ProgressBar) view.findViewById(R.id.progressCirclePsd);
		progressCirclePsd.setVisibility(View.INVISIBLE);
		// Confirm starts disabled; the text watcher turns it on only when the field holds exactly
		// four characters.
		btnPsdPositive.setEnabled(false);
		editCirclePsd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every box is cleared first, so shortening the input empties the boxes past its
				// new length.
				textCirclePsd1.setText("");
				textCirclePsd2.setText("");
				textCirclePsd3.setText("");
				textCirclePsd4.setText("");
				String text = editCirclePsd.getText().toString().trim();
				if (!TextUtils.isEmpty(text) && text.length() > 0) {
					// Fills one box per character up to four: "12" sets the first two boxes and
					// leaves the last two blank, while more than four characters match no case and
					// leave every box blank.
					switch (text.length()) {
						case 1:
							textCirclePsd1.setText(text.substring(0, 1));
							break;
						case 2:
							textCirclePsd1.setText(text.substring(0, 1));
							textCirclePsd2.setText(text.substring(1, 2));
							break;
						case 3:
							textCirclePsd1.setText(text.substring(0, 1));
							textCirclePsd2.setText(text.substring(1, 2));
							textCirclePsd3.setText(text.substring(2, 3));
							break;
						case 4:
							textCirclePsd1.setText(text.substring(0, 1));
							textCirclePsd2.setText(text.substring(1, 2));
							textCirclePsd3.setText(text.substring(2, 3));
							textCirclePsd4.setText(text.substring(3, 4));
							break;
						default:
							break;
					}
					editCirclePsd.setSelection(text.length());
					inputPsd = editCirclePsd.getText().toString().trim();
				}
				// Tests the untrimmed length while the boxes and inputPsd use the trimmed text, so
				// " 12 " enables confirm with inputPsd set to "12".
				btnPsdPositive.setEnabled(s.length() == 4 ? true : false);
			}
		});
		btnPsdNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editCirclePsd.setEnabled(false);
				dismiss();
				if (dialogButtonClickCallBack.get() != null) {
					dialogButtonClickCallBack.get().onNegativeClick(null);
				}
			}
		});
		btnPsdPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task per tap, so each one starts with errorMessage null; its onPreExecute
				// disables confirm at once, which blocks a second submit while one runs.
				new AddCircleTask().execute(inputPsd);
			}
		});
		return view;
	}

	private class AddCircleTask extends AsyncTask<String, Void, Void> {

		private String errorMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btnPsdPositive.setEnabled(false);
			progressCirclePsd.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// Runs off the main thread; only an ApiException is caught, and its message marks
				// the attempt as failed.
				CircleApi.getInstance(getActivity()).joinCircle(circleId, "", params[0]);
			} catch (ApiException e) {
				e.printStackTrace();
				errorMessage = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Back on the main thread. The button is re-enabled first, but clearing the field
			// below fires the watcher, which disables it again because the length is now 0.
			btnPsdPositive.setEnabled(true);
			progressCirclePsd.setVisibility(View.INVISIBLE);
			if (errorMessage != null) {
				editCirclePsd.getText().clear();
				errorTime++;
				// Third failure: the field and confirm stay disabled, and the title shows a fixed
				// lock message instead of the server's message.
				if (errorTime == 4) {
					editCirclePsd.setEnabled(false);
					btnPsdPositive.setEnabled(false);
					textPsdTitle.setText("密码输入错误 3 次\n" + "请联系圈主！");
				} else {
					textPsdTitle.setText(errorMessage);
				}
			} else {
				// Success locks the inputs, shows a toast, reports the fixed success text to the
				// callback, then dismisses.
				editCirclePsd.setEnabled(false);
				btnPsdPositive.setEnabled(false);
				ToastMsg.show(getActivity(), "添加成功！");
				if (dialogButtonClickCallBack.get() != null) {
					dialogButtonClickCallBack.get().onPositiveClick("添加成功！");
				}
				dismiss();
			}
		}
	}
}
