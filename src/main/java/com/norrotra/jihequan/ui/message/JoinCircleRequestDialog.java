/*
 * Lets a circle admin accept or reject one user's request to join a circle. Opening the dialog
 * queries the request's current status in the background and shows either the agree and reject
 * buttons or the decision already made. A button press queries the status again. The choice is
 * posted only if the request is still open, and the dialog is dismissed once the post succeeds.
 * API errors show a toast and bring the buttons back. The statusChecked and isAgree fields carry
 * state between the button handler and the two background tasks.
 */
package com.norrotra.jihequan.ui.message;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleRequestStatus;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.TimeHelper;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.span.BaseClickableSpan;
import com.norrotra.jihequan.widget.span.MyLinkMovementMethod;

public class JoinCircleRequestDialog extends DialogFragment implements View.OnClickListener {

	private static final String TAG = JoinCircleRequestDialog.class.getSimpleName();

	/**
	 * Argument keys written by newInstance and read back in onCreate; both sides must use these
	 * same constants.
	 */
	private static final String EXTRA_AVATAR = "avatar";
	private static final String EXTRA_USER_ID = "id";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_CONTENT = "content";
	private static final String EXTRA_CIRCLE_ID = "circleId";

	private String avatar;
	private long userId;
	private String userName;
	private String content;
	private String title;
	private long circleId;

	private View handleAction;
	private View handleProgress;
	private View handleResult;

	private TextView txtResult;
	private TextView txtHandler;
	private Button btnAgree;
	private Button btnReject;

	/**
	 * Stays false until the first status query succeeds; it switches QueryRequestStatus from
	 * showing the state to acting on a button press.
	 */
	private boolean statusChecked = false;

	/**
	 * Written by handleRequest and read by PostOpinionTask, which sends it as the decision.
	 */
	private boolean isAgree;

	/**
	 * Values travel in the fragment's arguments bundle, so they are still available when the
	 * system recreates the fragment.
	 */
	public static JoinCircleRequestDialog newInstance(String avatar, long userId, String userName, String title, String content, long circleId) {
		JoinCircleRequestDialog dialog = new JoinCircleRequestDialog();
		Bundle args = new Bundle();
		args.putString(EXTRA_AVATAR, avatar);
		args.putLong(EXTRA_USER_ID, userId);
		args.putString(EXTRA_NAME, userName);
		args.putString(EXTRA_TITLE, title);
		args.putString(EXTRA_CONTENT, content);
		args.putLong(EXTRA_CIRCLE_ID, circleId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		avatar = args.getString(EXTRA_AVATAR);
		userId = args.getLong(EXTRA_USER_ID);
		userName = args.getString(EXTRA_NAME);
		title = args.getString(EXTRA_TITLE);
		content = args.getString(EXTRA_CONTENT);
		circleId = args.getLong(EXTRA_CIRCLE_ID);
	}

	@Override
	public
	@NonNull
	Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature has to come before the dialog's content is set, which DialogFragment does
		// after this method returns.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_join_circle_request, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		ImageView imageAvatar = (ImageView) view.findViewById(android.R.id.icon);
		if (!TextUtils.isEmpty(avatar)) {
			ImageLoaderTools.getInstance(getActivity()).showWebRoundImg(avatar, R.drawable.default_avatar, R.drawable.default_avatar, 150, imageAvatar);
		} else {
			imageAvatar.setImageResource(R.drawable.default_avatar);
		}

		imageAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UITools.jumpUserHomePagerActivity(getActivity(), userId);
			}
		});

		TextView txtTitle = (TextView) view.findViewById(android.R.id.title);
		// hilightName also strips newlines from content, so it must run before content is put into
		// txtContent below.
		txtTitle.setText(hilightName(userId, userName, title));
		// Without this movement method the clickable span in the title would not react to taps.
		txtTitle.setMovementMethod(MyLinkMovementMethod.getInstance());

		TextView txtContent = (TextView) view.findViewById(android.R.id.content);
		txtContent.setText(content);

		// Only the progress section starts visible; the action and result sections wait for the
		// status query.
		handleAction = view.findViewById(R.id.handleAction);
		handleAction.setVisibility(View.GONE);
		// button1 is reject and button2 is agree, and onClick maps the ids the same way.
		btnReject = (Button) handleAction.findViewById(android.R.id.button1);
		btnReject.setOnClickListener(this);
		btnAgree = (Button) handleAction.findViewById(android.R.id.button2);
		btnAgree.setOnClickListener(this);

		handleProgress = view.findViewById(android.R.id.progress);
		handleProgress.setVisibility(View.VISIBLE);

		handleResult = view.findViewById(R.id.handleResult);
		handleResult.setVisibility(View.GONE);
		txtResult = (TextView) handleResult.findViewById(android.R.id.text1);
		txtHandler = (TextView) handleResult.findViewById(android.R.id.text2);

		new QueryRequestStatus().execute();

	}

	/**
	 * Returns "name title" with the name and the following space clickable. For example, name Ann
	 * and title "wants to join" give "Ann wants to join" with the span over positions 0 to 4. If
	 * content starts with a newline, every newline in content is removed.
	 */
	private CharSequence hilightName(final long userId, String userName, String title) {

		if (content.startsWith("\n")) {
			content = content.replace("\n", "");
		}

		SpannableString ss = new SpannableString(userName + " " + title);
		ss.setSpan(new BaseClickableSpan() {

			@Override
			public void onClick(View widget) {
				UITools.jumpUserHomePagerActivity(getActivity(), userId);
			}
		}, 0, userName.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		return ss;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case android.R.id.button1:
				// 拒绝
				handleRequest(false);
				break;

			case android.R.id.button2:
				// 同意
				handleRequest(true);
				break;

			default:
				break;
		}
	}

	/**
	 * The status is queried again before posting, and the buttons are disabled so a second tap
	 * cannot start another round while this one runs.
	 */
	private void handleRequest(boolean isAgree) {
		setButtonEnabled(false);
		this.isAgree = isAgree;

		handleAction.setVisibility(View.GONE);
		handleProgress.setVisibility(View.VISIBLE);

		new QueryRequestStatus().execute();

	}

	private void setButtonEnabled(boolean enabled) {
		btnAgree.setEnabled(enabled);
		btnReject.setEnabled(enabled);
	}

	/** Shows a failed call's message and brings the buttons back, so the user can try again. */
	private void showFailure(String message) {
		ToastMsg.show(getActivity(), message);
		handleProgress.setVisibility(View.GONE);
		handleAction.setVisibility(View.VISIBLE);
		setButtonEnabled(true);
	}

	private void postMyOpinion() {
		new PostOpinionTask().execute();
	}

	/**
	 * Shows a decided request in the result section.
	 */
	private void showRequestStatus(CircleRequestStatus status) {
		// Only the agreed and refused states set txtResult; any other status keeps the layout's
		// text.
		if (status.getDealStatus().equals("CIRCLE_AGREE_JOIN")) {
			txtResult.setText("申请已通过");
		} else if (status.getDealStatus().equals("CIRCLE_REFUSED_JOIN")) {
			txtResult.setText("申请已被拒绝");
		}

		// The handler line joins the admin's name and a relative time between fixed words.
		String admin = status.getDealName();
		String time = TimeHelper.buildTimeAgo(status.getDealTime());
		txtHandler.setText("管理员" + admin + time + "处理");

		// Hiding the action section ensures no decision can be posted once a decided request is
		// shown.
		handleAction.setVisibility(View.GONE);
		handleProgress.setVisibility(View.GONE);
		handleResult.setVisibility(View.VISIBLE);
	}

	/**
	 * An API error is shown and the buttons come back, so the request can be handled again;
	 * otherwise the dialog is dismissed.
	 */
	private class PostOpinionTask extends AsyncTask<Void, Void, Void> {
		private String message;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only ApiException is caught; its message is kept for onPostExecute on the UI
				// thread.
				CircleApi.getInstance(getActivity()).handleJoinCircleRequest(circleId, userId, isAgree);
			} catch (ApiException e) {
				e.printStackTrace();
				message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// An empty message means the post succeeded, so the dialog closes.
			if (!TextUtils.isEmpty(message)) {
				showFailure(message);
			} else {
				dismiss();
			}
		}
	}

	/**
	 * Runs once when the view is created and once after each button press; statusChecked decides
	 * what onPostExecute does with the result.
	 */
	private class QueryRequestStatus extends AsyncTask<Void, Void, CircleRequestStatus> {
		private String message;
		@Override
		protected CircleRequestStatus doInBackground(Void... params) {
			CircleRequestStatus status = null;
			try {
				status = CircleApi.getInstance(getActivity()).getJoinRequestStatusByUserId(circleId, userId);
			} catch (ApiException e) {
				e.printStackTrace();
				message = e.getMessage();
			}
			return status;
		}

		@Override
		protected void onPostExecute(CircleRequestStatus status) {
			// On an API error a toast is shown and the buttons come back, so the query can be tried
			// again.
			if (!TextUtils.isEmpty(message)) {
				showFailure(message);
			} else {

				// First check: a missing record (id 0) or a pending CIRCLE_REQUEST_JOIN status
				// shows the buttons, and any other status shows the decision.
				if (!statusChecked) {

					if (status.getId() == 0) {
						// 未找到记录
						handleProgress.setVisibility(View.GONE);
						handleAction.setVisibility(View.VISIBLE);
					} else {
						if (status.getDealStatus().equals("CIRCLE_REQUEST_JOIN")) {
							handleProgress.setVisibility(View.GONE);
							handleAction.setVisibility(View.VISIBLE);
						} else {
							showRequestStatus(status);
						}
					}
					// This is set only after a successful first query. If that query fails,
					// showFailure shows the buttons while this is still false, so the next press
					// runs this first-check branch again and shows the buttons again.
					statusChecked = true;
				} else {
					// After a press, a record that is still missing or still pending lets the
					// decision be posted; any other status is shown and nothing is posted.
					if (status.getId() == 0) {
						// 未找到记录
						postMyOpinion();
					} else {
						if (status.getDealStatus().equals("CIRCLE_REQUEST_JOIN")) {
							postMyOpinion();
						} else {
							showRequestStatus(status);
						}
					}
				}
			}
		}
	}
}
