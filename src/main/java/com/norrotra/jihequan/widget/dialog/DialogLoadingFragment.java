/*
 * Shows an indeterminate ProgressDialog whose message travels in the fragment arguments under
 * "msg": newInstance stores it and onCreateDialog reads it back, so it survives re-creation of the
 * fragment.
 */
package com.norrotra.jihequan.widget.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * 加载对话框: a spinner with a message, shown while a call runs.
 */
public class DialogLoadingFragment extends DialogFragment {

	public static DialogLoadingFragment newInstance(String msg) {
		DialogLoadingFragment dialogLoadingFragment = new DialogLoadingFragment();
		Bundle args = new Bundle();
		args.putString("msg", msg);
		dialogLoadingFragment.setArguments(args);
		// Back and outside taps cannot dismiss it; the caller must.
		dialogLoadingFragment.setCancelable(false);
		return dialogLoadingFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getArguments().getString("msg"));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
