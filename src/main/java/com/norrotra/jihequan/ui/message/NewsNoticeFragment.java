/*
 * Displays the latest stored push notice, with its content, its age and an unread badge, read from
 * shared preferences. The view is refreshed on resume and whenever the local
 * "MESSAGE_RECEIVED_ACTION" broadcast arrives; the receiver is registered in onCreateView and
 * unregistered in onDestroyView. Tapping the notice marks everything read and opens the system
 * notice list.
 */
package com.norrotra.jihequan.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.norrotra.jihequan.utils.TimeHelper;
import com.norrotra.jihequan.widget.BadgeView;

import org.joda.time.DateTime;
import java.util.Map;

public class NewsNoticeFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = NewsNoticeFragment.class.getSimpleName();

	private TextView textTime;
	private TextView textContent;
	private BadgeView viewBadgeNotice;
	/** Shows a push as soon as the receiver has stored it, while the tab is open or hidden. */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_notice, container, false);
		view.findViewById(R.id.viewNoticeItem).setOnClickListener(this);
		textTime = (TextView) view.findViewById(R.id.textTime);
		textContent = (TextView) view.findViewById(R.id.textContent);
		// The badge is attached to the notice icon.
		viewBadgeNotice = new BadgeView(getActivity(), view.findViewById(R.id.imgNewsNotice), false);
		// The receiver is registered with the view and removed in onDestroyView, so it only
		// refreshes views that exist.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushReceiver,
				new IntentFilter("com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION"));
		return view;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading again on resume picks up pushes stored while the fragment was not visible.
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.viewNoticeItem:
				// Notices are marked read before the list opens.
				setJPushCount();
				startActivity(new Intent(getActivity(), SystemNoticeListActivity.class));
				break;
		}
	}

	public void refresh() {
		initJPushMsg();
	}

	private void initJPushMsg() {
		Map<String, Object> map = SharedPreferencesHelper.getInstance(getActivity()).getJPushData();

		// String.valueOf turns a missing or null value into the text "null", which is why the
		// check below compares against it.
		String content = String.valueOf(map.get("pushContent"));
		// Time and count are parsed from their text form, so a stored "0" becomes 0.
		long time = Long.valueOf(map.get("pushTime").toString());
		long num = Integer.valueOf(map.get("unreadNum").toString());

		// A time of 0 is treated as no push yet; INVISIBLE hides the text but keeps its space in
		// the layout.
		if (time == 0) {
			textTime.setVisibility(View.INVISIBLE);
		} else {
			textTime.setVisibility(View.VISIBLE);
			DateTime date = TimeHelper.fromTimeMillis(time);
			textTime.setText(TimeHelper.buildTimeAgo(date));
		}

		if (TextUtils.isEmpty(content) || content.equals("null")) {
			textContent.setVisibility(View.INVISIBLE);
		} else {
			textContent.setVisibility(View.VISIBLE);
			textContent.setText(content);
		}
		// The count is always written, but the badge is shown only above zero: unreadNum 3 shows
		// "3", and 0 hides the badge.
		viewBadgeNotice.setText(num + "");
		if (num > 0) {
			viewBadgeNotice.show();
		} else {
			viewBadgeNotice.hide();
		}
	}

	public void setJPushCount() {
		// LocalBroadcastManager.sendBroadcast delivers later on the main thread, so the receiver's
		// refresh runs after the unread count below is reset and the badge clears.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION"));
		JPushInterface.clearAllNotifications(getActivity());
		SharedPreferencesHelper.getInstance(getActivity()).resetJPushUnreadNum();
	}
}
