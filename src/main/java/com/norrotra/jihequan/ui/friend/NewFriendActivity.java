/*
 * Shows the signed-in user's incoming friend requests below a header with search, phone-contacts
 * and QR-code entries, and lets the user accept, add back or delete a request. onCreate builds the
 * list, registers a local broadcast receiver and starts a background load. The same
 * LoadNewFriendRequestTask runs again on a matching broadcast, on an OK result from a child
 * screen, and after a failed delete; each run replaces the adapter's list. The adapter's list is
 * the shared state: setData swaps it, remove edits it in place, and the accept button changes an
 * entry's status. Because the header takes list position 0, the click handlers subtract one to
 * reach adapter items.
 */
package com.norrotra.jihequan.ui.friend;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.FriendApi;
import com.norrotra.jihequan.model.ContactRequestEntity;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友
 */
public class NewFriendActivity extends BaseActivity
    implements View.OnClickListener, AdapterView.OnItemLongClickListener,
    AdapterView.OnItemClickListener {
  private static final String TAG = NewFriendActivity.class.getSimpleName();
  private LayoutInflater inflater;
  private NewFriendRequestAdapter newFriendRequestAdapter;
  private LocalBroadcastManager localBroadcastManager;
  private BroadcastReceiver broadcastReceiver;
  /**
   * Set in onCreate from the application; the "USER" row button reads its name to pass to the
   * add-friend screen.
   */
  public UserEntity me;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_friends);

    me = MyApplication.getUserEntity();

    initView();
    registerBroadcast();
    loadNewFriendRequests();
  }

  private void initView() {
    TopBar topBar = (TopBar) findViewById(R.id.topBar);
    topBar.setImgBtnOnclickListenerLeft(this);

    ListView listNewFriendRequests = (ListView) findViewById(R.id.listview);

    inflater = LayoutInflater.from(this);
    View headerView = inflater.inflate(R.layout.list_head_add_friend, null);

    EditText editSearch = (EditText) headerView.findViewById(R.id.editSearch);
    editSearch.setOnClickListener(this);
    headerView.findViewById(R.id.textFriendTel).setOnClickListener(this);
    headerView.findViewById(R.id.textFriendQrCode).setOnClickListener(this);

    // The header takes position 0 and shifts every request row down by one. The false flag makes
    // it not selectable, so its own views handle taps through onClick.
    listNewFriendRequests.addHeaderView(headerView, null, false);

    newFriendRequestAdapter = new NewFriendRequestAdapter();
    listNewFriendRequests.setAdapter(newFriendRequestAdapter);
    listNewFriendRequests.setOnItemClickListener(this);
    listNewFriendRequests.setOnItemLongClickListener(this);
  }

  @Override
  protected void onDestroy() {
    // Unregistering here stops a later broadcast from starting a load for a finished activity.
    unregisterBroadcast();
    super.onDestroy();
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position,
      long id) {
    // Position 0 is the header. For example, list position 3 maps to adapter item 2.
    if (position != 0) {
      ContactRequestEntity friendRequestData = newFriendRequestAdapter.getItem(position - 1);
      UITools.jumpUserHomePagerActivity(context, friendRequestData.getUserId());
    }
  }

  @Override
  public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
      long id) {
    if (position != 0) {
      // Final so the dialog's listener can capture the row that was long-pressed.
      final ContactRequestEntity request = newFriendRequestAdapter.getItem(position - 1);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      builder.setTitle("提示");
      builder.setMessage("确定要删除吗?");
      builder.setNegativeButton("取消", null);
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The request is fixed when the dialog opens, so a reload before confirming changes
          // nothing about which request is deleted.
          deleteNewFriendRequest(request);
        }
      });
      builder.show();
    }
    // Returning true consumes the long press, including on the header, so no ordinary item click
    // follows it.
    return true;
  }

  @Override
  public void onClick(View v) {
    // Ids not listed here are ignored.
    switch (v.getId()) {
      case R.id.imgBtnLeft:
        finish();
        break;
      case R.id.editSearch:
        startActivity(new Intent(this, SearchFriendActivity.class));
        break;
      case R.id.textFriendTel:
        startActivity(new Intent(this, LocalContactsActivity.class));
        break;
      case R.id.textFriendQrCode:
        UITools.jumpCaptureActivity(context);
        break;
    }
  }

  /**
   * 删除好友请求
   * 
   * @param request 好友请求
   */
  private void deleteNewFriendRequest(ContactRequestEntity request) {
    // The row leaves the list before the server call runs. A server failure is shown and the list
    // is loaded again, so the row comes back.
    newFriendRequestAdapter.remove(request);
    // The task gets the same object that was just removed, so it deletes with that entry's ids.
    new DeleteNewFriendRequestTask().execute(request);
  }

  /**
   * Sends both the request id and the contact id to the server. On success nothing more happens,
   * because the row is already gone.
   */
  private class DeleteNewFriendRequestTask extends AsyncTask<ContactRequestEntity, Void, Void> {
    private String errorMessage;

    @Override
    protected Void doInBackground(ContactRequestEntity... params) {
      ContactRequestEntity request = params[0];
      // A null request makes no server call and leaves errorMessage empty, so onPostExecute does
      // nothing.
      if (request == null) {
        return null;
      }
      long friendRequestId = request.getFriendRequestId();
      long contactId = request.getContactId();
      try {
        FriendApi.getInstance(getApplicationContext()).deleteNewFriendRequest(friendRequestId,
            contactId);
      } catch (ApiException e) {
        e.printStackTrace();
        // Only an ApiException sets errorMessage. If its message is null or empty, onPostExecute
        // neither shows a toast nor reloads.
        errorMessage = e.getMessage();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      if (!TextUtils.isEmpty(errorMessage)) {
        ToastMsg.show(NewFriendActivity.this, errorMessage);
        loadNewFriendRequests();
      }
    }
  }

  /**
   * 加载新的朋友请求
   */
  private void loadNewFriendRequests() {
    new LoadNewFriendRequestTask().execute();
  }

  /**
   * Fetches the full request list off the main thread. A null result marks failure, and an empty
   * list is a valid result.
   */
  private class LoadNewFriendRequestTask
      extends AsyncTask<Void, Void, List<ContactRequestEntity>> {
    private String errorMessage;

    @Override
    protected List<ContactRequestEntity> doInBackground(Void... params) {
      List<ContactRequestEntity> newFriendRequests;
      try {
        newFriendRequests = FriendApi.getInstance(getApplicationContext()).getNewFriendRequests();
      } catch (ApiException e) {
        errorMessage = e.getMessage();
        newFriendRequests = null;
      }
      return newFriendRequests;
    }

    @Override
    protected void onPostExecute(List<ContactRequestEntity> friendEntities) {
      // On failure the rows already shown stay in place; only the toast reports the error.
      if (friendEntities == null) {
        if (!TextUtils.isEmpty(errorMessage)) {
          ToastMsg.show(NewFriendActivity.this, errorMessage);
        }
      } else {
        // setData keeps the returned list object itself, so later remove calls edit that list.
        newFriendRequestAdapter.setData(friendEntities);
      }
    }
  }

  /**
   * 新的朋友请求的适配器
   */
  private class NewFriendRequestAdapter extends BaseAdapter {
    /**
     * Starts empty, so the list shows no rows until the first load finishes.
     */
    private List<ContactRequestEntity> data = new ArrayList<ContactRequestEntity>();

    public void setData(List<ContactRequestEntity> friendRequestList) {
      data = friendRequestList;
      notifyDataSetChanged();
    }

    public void remove(ContactRequestEntity request) {
      // List.remove(Object) drops the first entry that equals the given one; if none matches, the
      // list is unchanged but still redrawn.
      data.remove(request);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public ContactRequestEntity getItem(int position) {
      return data.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The id is the adapter position, not a server id.
      return position;
    }

    private class ViewHolder {
      RelativeLayout friendItem;
      LinearLayout contentBar;
      ImageView imgAvatar;
      TextView txtNickname;
      TextView txtContent;
      TextView btnStatus;
      View lineLong;
      View lineShort;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_new_friend_request, null);

        holder = new ViewHolder();

        holder.friendItem = (RelativeLayout) convertView.findViewById(R.id.friend_item);
        holder.contentBar = (LinearLayout) convertView.findViewById(R.id.content_bar);
        holder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
        holder.txtNickname = (TextView) convertView.findViewById(R.id.textNickname);
        holder.txtContent = (TextView) convertView.findViewById(R.id.content_tv);
        holder.btnStatus = (TextView) convertView.findViewById(R.id.agree_add_btn);
        holder.lineLong = convertView.findViewById(R.id.lineLong);
        holder.lineShort = convertView.findViewById(R.id.lineShort);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      final ContactRequestEntity friendRequest = data.get(position);

      ImageLoaderTools.getInstance(context).showWebRoundImg(friendRequest.getAvatar(),
          R.drawable.default_avatar, R.drawable.default_avatar, 200, holder.imgAvatar);

      holder.txtNickname.setText(friendRequest.getName());
      holder.txtContent.setText(friendRequest.getContent());

      String status = friendRequest.getStatus();
      Resources resources = context.getResources();
      // A null status throws NullPointerException. A status not listed here leaves the button as
      // the reused row last set it.
      switch (status) {
        case "NOHANDLER":
          holder.btnStatus.setText("同意");
          holder.btnStatus.setTextColor(resources.getColor(android.R.color.white));
          holder.btnStatus.setBackgroundResource(R.drawable.base_green_btn);
          // A reused row may have been made unclickable by the FRIEND or VALIDATING case or by an
          // earlier tap, so clickability is restored here.
          holder.btnStatus.setClickable(true);
          holder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              TextView textView = (TextView) v;
              // The button is disabled at once so a second tap cannot send a second accept while
              // the first is running. On failure it stays disabled until the row is bound again.
              textView.setClickable(false);
              agreeRequest(friendRequest, textView);
            }
          });
          break;
        case "USER":
          holder.btnStatus.setText("添加");
          holder.btnStatus.setTextColor(resources.getColor(android.R.color.white));
          holder.btnStatus.setBackgroundResource(R.drawable.base_blue_btn);
          holder.btnStatus.setClickable(true);
          holder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Opens the add-friend screen with the requester's user id and the signed-in user's
              // name.
              UITools.jumpAddFriendAuthActivity(NewFriendActivity.this, 0,
                  friendRequest.getUserId(), me.getName());
            }
          });
          break;
        case "FRIEND":
          holder.btnStatus.setText("已同意");
          holder.btnStatus.setTextColor(resources.getColor(R.color.grey_500));
          holder.btnStatus.setBackgroundColor(resources.getColor(android.R.color.transparent));
          holder.btnStatus.setClickable(false);
          break;
        case "VALIDATING":
          holder.btnStatus.setText("等待验证");
          holder.btnStatus.setTextColor(resources.getColor(R.color.grey_500));
          holder.btnStatus.setBackgroundColor(resources.getColor(android.R.color.transparent));
          holder.btnStatus.setClickable(false);
          break;
      }

      // The last row gets the long divider and every other row gets the short one. With 3 rows,
      // positions 0 and 1 show lineShort and position 2 shows lineLong.
      if (position == getCount() - 1) {
        holder.lineLong.setVisibility(View.VISIBLE);
        holder.lineShort.setVisibility(View.GONE);
      } else {
        holder.lineLong.setVisibility(View.GONE);
        holder.lineShort.setVisibility(View.VISIBLE);
      }

      return convertView;
    }

    /**
     * 同意好友请求
     * 
     * @param friendRequest 好友请求
     * @param textView 状态按钮
     */
    private void agreeRequest(final ContactRequestEntity friendRequest, final TextView textView) {
      new AsyncTask<Long, Void, Void>() {
        private String errorMessage;

        @Override
        protected Void doInBackground(Long... params) {
          long userId = params[0];
          try {
            FriendApi.getInstance(getApplicationContext()).agreeFriendRequest(userId);
          } catch (ApiException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
          }
          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          if (!TextUtils.isEmpty(errorMessage)) {
            ToastMsg.show(NewFriendActivity.this, errorMessage);
          } else {
            // The status is kept too, so a redrawn row still shows 已同意.
            friendRequest.setStatus(ContactRequestEntity.FriendStatus.FRIEND);
            textView.setText("已同意");
            textView.setTextColor(context.getResources().getColor(R.color.grey_500));
            textView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            textView.setClickable(false);
          }
        }
      }.execute(friendRequest.getUserId());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (resultCode) {
      // Any OK result from a child screen reloads the requests, whatever the request code.
      case RESULT_OK:
        loadNewFriendRequests();
        break;
    }
  }

  /**
   * 注册广播接收器
   */
  private void registerBroadcast() {
    localBroadcastManager = LocalBroadcastManager.getInstance(this);

    IntentFilter intentFilter = new IntentFilter();
    // Only broadcasts with this action reach the receiver. The sender must use the same string.
    intentFilter.addAction("com.norrotra.jihequan.new_friend_request");
    broadcastReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The filter lets only this action through, so the check always passes for delivered
        // intents.
        if (action.equals("com.norrotra.jihequan.new_friend_request")) {
          loadNewFriendRequests();
        }
      }
    };
    localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
  }

  /**
   * 注销广播接收器
   */
  private void unregisterBroadcast() {
    // The null check and the reset afterwards make a second call harmless.
    if (localBroadcastManager != null) {
      localBroadcastManager.unregisterReceiver(broadcastReceiver);
    }
    localBroadcastManager = null;
  }
}
