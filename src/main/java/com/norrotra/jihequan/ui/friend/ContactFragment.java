/*
 * Shows the user's friends as an expandable list grouped by index letter, filled from a local
 * content provider through a loader. Each loaded cursor is turned into ContactorEntity objects.
 * Rows not marked deleted go to the adapter, which groups them through AssortPinyinList, and every
 * group is then expanded. All rows, deleted ones included, are also merged into the app-wide user
 * map and saved through UserDao. refreshContacts only asks FriendApi to fetch friends and check
 * new requests in the background and does not read their results. Local broadcasts either toggle
 * the new-friend badge or trigger that refresh; the receiver lives from onCreate to onDestroy.
 * Long-pressing a friend asks for confirmation and then calls the delete API.
 */
package com.norrotra.jihequan.ui.friend;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.easemob.jihe.db.UserDao;
import com.norrotra.jihequan.easemob.jihe.domain.User;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.FriendApi;
import com.norrotra.jihequan.model.ContactorEntity;
import com.norrotra.jihequan.provider.JihequanContract;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.AssortPinyinList;
import com.norrotra.jihequan.utils.LanguageComparator_CN;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.AssortView;
import com.norrotra.jihequan.widget.BadgeView;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogMessageFragment;
import com.norrotra.jihequan.widget.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactFragment extends Fragment implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	private ExpandableListView list;
	private ContactAdapter adapter;
	private BadgeView badgeNewFriends;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered in onCreate rather than with the view, so broadcasts are received for the
		// whole fragment lifetime, matching the unregistration in onDestroy.
		registerBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_contacts, null);
		view.findViewById(R.id.imgEmpty).setVisibility(View.GONE);

		list = (ExpandableListView) view.findViewById(android.R.id.list);
		// Returning true consumes group clicks, so tapping a letter header never collapses it;
		// groups are expanded in code after each load.
		list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		View listHead = inflater.inflate(R.layout.list_head_contacts, list,
				false);
		listHead.findViewById(R.id.btnNewFriends).setOnClickListener(this);
		list.addHeaderView(listHead);

		// The badge is attached to the badgeNewFriends view inside the list header and is shown or
		// hidden by onViewCreated, onClick and the broadcast receiver.
		badgeNewFriends = new BadgeView(getActivity(),
				listHead.findViewById(R.id.badgeNewFriends), true);
		badgeNewFriends.setBadgeMargin((0));

		adapter = new ContactAdapter(getActivity());
		list.setAdapter(adapter);

		// 侧选监听
		AssortView assortView = (AssortView) view.findViewById(R.id.assort);
		assortView
				.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

					@Override
					public void onTouchAssortUP() {
					}

					@Override
					public void onTouchAssortListener(String str) {
						// Maps a touched index letter to its group position; indexOfKey gives -1
						// for a letter with no friends and the list does not move. For example,
						// touching "B" while only groups A and C exist leaves the selection
						// unchanged.
						int index = adapter.getAssort().getHashList()
								.indexOfKey(str);
						if (index != -1) {
							list.setSelectedGroup(index);
						}
					}
				});

		list.setVisibility(View.VISIBLE);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loader id 0 with no arguments; query results arrive in onLoadFinished, not in this call.
		getLoaderManager().initLoader(0, null, this);

		// Asks the server for fresh friends and requests; the list itself is filled only from the
		// provider through the loader.
		refreshContacts();
		// The badge's initial state comes from the stored flag; later changes arrive as
		// broadcasts.
		if (SharedPreferencesHelper.getInstance(getActivity())
				.hasNewFriendRequest()) {
			badgeNewFriends.show();
		}
	}

	@Override
	public void onDestroy() {
		unregisterBroadcast();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnNewFriends: // 新好友
			// The badge is hidden locally as soon as the entry is opened, without waiting for a
			// "read" broadcast.
			badgeNewFriends.hide();
			intent = new Intent(getActivity(), NewFriendActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = JihequanContract.Contacts.CONTENT_URI;
		// No selection is given, so every row, including deleted ones, is loaded; filtering
		// happens in onContactQueryComplete.
		return new CursorLoader(getActivity(), uri,
				ContactsQuery.PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onContactQueryComplete(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter's data and letter groups once the loader's cursor is no longer valid.
		adapter.setData(null);
	}

	private void registerBroadcast() {
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norrotra.jihequan.new_friend_added");
		filter.addAction("com.norrotra.jihequan.new_friend_request");
		filter.addAction("com.norrotra.jihequan.new_friend_request_read");
		filter.addAction("com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION");

		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Request and read actions only toggle the badge; an added friend or an
				// AGREE_REQUEST command triggers a server refresh, and other command types are
				// ignored.
				switch (action) {
				case "com.norrotra.jihequan.new_friend_request":
					toggleNewFriendBadge(true);
					break;
				case "com.norrotra.jihequan.new_friend_request_read":
					toggleNewFriendBadge(false);
					break;
				case "com.norrotra.jihequan.new_friend_added":
					refreshContacts();
					break;
				case "com.norrotra.jihequan.MESSAGE_RECEIVED_ACTION":
					String messageType = intent.getStringExtra("com.norrotra.jihequan.commandType");
					// The emptiness check keeps equals from running on a missing command-type
					// extra.
					if (! TextUtils.isEmpty(messageType)) {
						if (messageType.equals("AGREE_REQUEST")) {
							refreshContacts();
						}
					}
					break;
				}
			}
		};
		localBroadcastManager.registerReceiver(broadcastReceiver,
				filter);
	}

	private void unregisterBroadcast() {
		// The null check and the reset below make a second call a no-op.
		if (localBroadcastManager != null) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}

		localBroadcastManager = null;
	}

	private void refreshContacts() {
		// Both API calls run one after the other on a background thread inside one try, so if
		// getFriends throws, checkNewFriendRequests is skipped; errors are only logged.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					FriendApi.getInstance(getActivity())
							.getFriends();
					FriendApi.getInstance(getActivity()).checkNewFriendRequests();
				} catch (ApiException e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}

	private void toggleNewFriendBadge(boolean isShown) {
		if (isShown) {
			badgeNewFriends.show();
		} else {
			badgeNewFriends.hide();
		}
	}

	private void onContactQueryComplete(Cursor cursor) {
		// 获取所有好友
		if (!cursor.moveToFirst()) {
			adapter.setData(null);
		} else {
			List<ContactorEntity> contacts = new ArrayList<ContactorEntity>();
			List<ContactorEntity> contacts_show = new ArrayList<ContactorEntity>();
			do {
				ContactorEntity contact = new ContactorEntity();
				// Columns are looked up by name, so every name read here must appear in
				// ContactsQuery.PROJECTION.
				contact.setUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
				contact.setName(cursor.getString(cursor.getColumnIndex("name")));
				contact.setNickname(cursor.getString(cursor
						.getColumnIndex("nickname")));
				contact.setCreateTime(cursor.getString(cursor
						.getColumnIndex("create_time")));
				contact.setLastUpdate(cursor.getLong(cursor
						.getColumnIndex("last_update")));
				contact.setAvatar(cursor.getString(cursor
						.getColumnIndex("avatar")));
				contact.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				contact.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				contact.setQrcodeUrl(cursor.getString(cursor
						.getColumnIndex("qrcode_url")));
				contact.setEmchatKey(cursor.getString(cursor
						.getColumnIndex("emchat_key")));

				// Only a value of exactly 0 is shown and only 1 marks the friend deleted; any
				// other value, e.g. 2, is neither shown nor marked deleted.
				int del = cursor
						.getInt(cursor.getColumnIndex("deleted"));
				contact.setDeleted(del == 1 ? true : false);
				if (del == 0) {
					contacts_show.add(contact);
				}
				contacts.add(contact);
			} while (cursor.moveToNext());
			adapter.setData(contacts_show);

			// Every group is expanded after each load because group clicks are swallowed and
			// cannot expand them.
			int length = adapter.getGroupCount();
			for (int i = 0; i < length; i++) {
				list.expandGroup(i);
			}
			// The full list, including deleted rows, is passed on, not just the shown ones.
			initEsFriend(contacts);
		}
	}

	/**
	 * Merges each friend into the app-wide user map under "user_" plus the user id, e.g. id 42
	 * becomes "user_42", replacing any entry with that key. Entries for users absent from this
	 * list are kept. The user's nick is taken from the friend's name, not the nickname. The whole
	 * merged map is then written through UserDao on the calling thread, which here is the loader
	 * callback's.
	 */
	public void initEsFriend(List<ContactorEntity> contacts) {
		if (contacts == null || contacts.size() == 0) {
			return;
		}

		Map<String, User> userlist;
		// The existing map is reused so entries added elsewhere survive; a new map is created only
		// when none exists yet.
		if (MyApplication.getUserlist() != null) {
			userlist = MyApplication.getUserlist();
		} else {
			userlist = new HashMap<String, User>();
		}

		for (ContactorEntity friend : contacts) {
			User esUser = new User();
			esUser.setUsername("user_" + friend.getUserId());
			esUser.setAvatar(friend.getAvatar());
			esUser.setNick(friend.getName());
			userlist.put("user_" + friend.getUserId(), esUser);
		}
		MyApplication.setUserlist(userlist);

		UserDao dao = new UserDao(getActivity());
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * 好友列表数据适配器
	 * 
	 */
	public class ContactAdapter extends BaseExpandableListAdapter {

		/**
		 * Holds only the shown (non-deleted) friends and may be null after setData(null).
		 */
		public List<ContactorEntity> data = new ArrayList<ContactorEntity>();
		private LanguageComparator_CN cnSort = new LanguageComparator_CN();
		private Context context;
		private LayoutInflater inflater;
		/**
		 * All group and child positions used by the adapter index into this object's hash list.
		 */
		private AssortPinyinList assort;

		public ContactAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			assort = new AssortPinyinList();
		}

		/**
		 * sort must run before notifyDataSetChanged so the list reads the rebuilt groups.
		 */
		public void setData(List<ContactorEntity> t) {
			data = t;
			sort();
			notifyDataSetChanged();
		}

		public void sort() {
			// Clearing first keeps friends from earlier loads from being added twice; with null
			// data the groups stay empty and getGroupCount returns 0.
			getAssort().getHashList().clear();
			if (data != null) {
				for (ContactorEntity friend : data) {
					getAssort().getHashList().add(friend);
				}
				// Orders the group keys with the Chinese-language comparator.
				getAssort().getHashList().sortKeyComparator(cnSort);
			}
		}

		@Override
		public ContactorEntity getChild(int group, int child) {
			return getAssort().getHashList().getValueIndex(group, child);
		}

		@Override
		public long getChildId(int group, int child) {
			// The child id is the friend's user id, which hasStableIds relies on.
			return getChild(group, child).getUserId();
		}

		@Override
		public View getChildView(int group, int child, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_contact_friend,
						parent, false);
			}

			final ContactorEntity friend = assort.getHashList().getValueIndex(
					group, child);
			LinearLayout friendItem = (LinearLayout) convertView
					.findViewById(R.id.friend_item);

			ImageView avatarView = (ImageView) convertView
					.findViewById(R.id.imgAvatar);
			// An empty avatar URL uses the default drawable; the loader is also given the default
			// for its loading and failure states.
			if (!TextUtils.isEmpty(friend.getAvatar())) {
				ImageLoaderTools.getInstance(context).showWebRoundImg(friend.getAvatar(),
						R.drawable.default_avatar, R.drawable.default_avatar,
						200, avatarView);
			} else {
				avatarView.setImageResource(R.drawable.default_avatar);
			}
			
			TextView textView = (TextView) convertView
					.findViewById(R.id.name_tv);
			View lineLong = convertView.findViewById(R.id.lineLong);
			View lineShort = convertView.findViewById(R.id.lineShort);
			// 优先昵称
			if (friend.getNickname() != null
					&& !friend.getNickname().equals("")) {
				textView.setText(friend.getNickname());
			} else {
				textView.setText(friend.getName());
			}

			// Listeners are set on every bind because a recycled convertView may still hold those
			// of another friend.
			friendItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UITools.jumpUserHomePagerActivity(context,
							friend.getUserId());
				}
			});

			friendItem.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press so no click follows it.
					delFriend(friend);
					return true;
				}
			});

			// 判断分隔线显示
			if (child == (assort.getHashList().getValueListIndex(group).size() - 1)) {
				lineLong.setVisibility(View.VISIBLE);
				lineShort.setVisibility(View.GONE);
			} else {
				lineLong.setVisibility(View.GONE);
				lineShort.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int group) {
			return getAssort().getHashList().getValueListIndex(group).size();
		}

		@Override
		public Object getGroup(int group) {
			return getAssort().getHashList().getValueListIndex(group);
		}

		@Override
		public int getGroupCount() {
			return getAssort().getHashList().size();
		}

		@Override
		public long getGroupId(int group) {
			return group;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int group, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent, which the InflateParams suppression covers.
				convertView = inflater.inflate(R.layout.item_contact_group,
						null);
			}

			TextView textView = (TextView) convertView
					.findViewById(android.R.id.text1);
			textView.setText(getAssort().getHashList().getKeyIndex(
					group));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public AssortPinyinList getAssort() {
			return assort;
		}

		/**
		 * Deletion starts only from the positive button; the negative button does nothing.
		 */
		private void delFriend(final ContactorEntity friend) {
			DialogMessageFragment dialog = DialogMessageFragment.newInstance(
					null, "是否删除好友" + friend.getName() + "?",
					new DialogButtonClickCallBack<String>() {
						@Override
						public void onPositiveClick(String tag) {
							// The task does not touch the adapter; the shown list changes only
							// when a later loader result arrives.
							new DelFriendTask().execute(friend.getUserId());
						}

						@Override
						public void onNegativeClick(String tag) {
						}
					});
			dialog.show(getActivity().getSupportFragmentManager(),
					"DialogMessageFragment");
		}

		private class DelFriendTask extends AsyncTask<Long, String, Boolean> {
			private String errorMessage;
			private long userId;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogUtil.showLoadingDialog(getActivity(), "正在删除...");
			}

			@Override
			protected Boolean doInBackground(Long... params) {
				boolean success;
				try {
					userId = params[0];
					FriendApi.getInstance(getActivity())
							.delFriendRequest(userId);
					success = true;
				} catch (ApiException e) {
					e.printStackTrace();
					errorMessage = e.getMessage();
					success = false;
				}

				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				DialogUtil.dismissLoadingDialog();
				// The error message is checked first; "删除失败" appears only when an ApiException
				// carried an empty message, since success is false only in the catch block.
				if (! TextUtils.isEmpty(errorMessage)) {
					ToastMsg.show(getActivity(), errorMessage);
				} else if (success) {
					ToastMsg.show(getActivity(), "删除成功");
				} else {
					ToastMsg.show(getActivity(), "删除失败");
				}

			}
		}

	}

	/**
	 * Column order here does not matter because onContactQueryComplete looks columns up by name,
	 * but every name read there must be listed.
	 */
	interface ContactsQuery {
		String[] PROJECTION = { "_id", "user_id", "name", "nickname",
				"create_time", "last_update", "avatar", "phone", "sex",
				"qrcode_url", "emchat_key", "deleted", };
	}
}
