/*
 * Looks up one user by mobile number and shows the result as a single row with a button that
 * reflects friendship status. Triggering the search field's editor action trims the input, checks
 * it with RegularUtil.isPhone, and starts SearchUserTask. On success the task clears mList, which
 * the adapter shares, and puts in the one entry it found. Tapping the row opens that user's home
 * page. The add button opens the add-friend screen with the user's id and the signed-in user's
 * name.
 */
package com.norrotra.jihequan.ui.friend;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.norrotra.jihequan.utils.RegularUtil;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomSearchEditText;
import com.norrotra.jihequan.widget.TopBar;

import java.util.ArrayList;

/**
 * 搜索朋友
 */
public class SearchFriendActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = SearchFriendActivity.class.getSimpleName();
  private UserEntity me;
  /**
   * The same list object goes to the adapter and to ArrayAdapter's constructor, so clearing and
   * refilling it here changes what the list shows.
   */
  private ArrayList<ContactRequestEntity> mList = new ArrayList<ContactRequestEntity>();
  private SearchUserAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_friend);
    me = MyApplication.getUserEntity();
    initView();
  }

  /**
   * 初始化控件
   */
  public void initView() {
    TopBar topBar = (TopBar) findViewById(R.id.topBar);
    topBar.setImgBtnOnclickListenerLeft(this);
    CustomSearchEditText editMobileNumber = (CustomSearchEditText) findViewById(R.id.editMobileNumber);
    editMobileNumber.setOnEditorActionListener(new CustomSearchEditText.MyOnEditorActionListener() {
      @Override
      public void onEditorAction(String editString) {
        // Leading and trailing spaces are removed before the number is validated.
        search(editString.trim());
      }
    });
    editMobileNumber.setTelNumber();
    ListView listUsers = (ListView) findViewById(android.R.id.list);
    adapter = new SearchUserAdapter(this, R.layout.item_search_friend, mList);
    listUsers.setAdapter(adapter);
    listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header, so the position indexes the adapter directly.
        UITools.jumpUserHomePagerActivity(context, adapter.getItem(position).getUserId());
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgBtnLeft:
        finish();
        break;
    }
  }

  /**
   * 通过电话号码搜索朋友
   * 
   * @param mobileNumber 手机号码
   */
  private void search(String mobileNumber) {
    // An invalid number shows a toast and sends no request.
    if (!RegularUtil.isPhone(mobileNumber)) {
      ToastMsg.show(this, "请输入正确的手机号码");
    } else {
      new SearchUserTask().execute(mobileNumber);
    }
  }

  private class SearchUserTask extends AsyncTask<String, Void, ContactRequestEntity> {
    @Override
    protected ContactRequestEntity doInBackground(String... params) {
      String mobileNumber = params[0];
      ContactRequestEntity entity;
      try {
        entity = FriendApi.getInstance(SearchFriendActivity.this).searchFriend(mobileNumber);
      } catch (ApiException e) {
        e.printStackTrace();
        // Any ApiException becomes null and is shown as "user not found", so a network error and
        // an unknown number look the same.
        entity = null;
      }
      return entity;
    }

    @Override
    protected void onPostExecute(ContactRequestEntity user) {
      if (user == null) {
        ToastMsg.show(SearchFriendActivity.this, "找不到这个用户");
      } else {
        // Only one result is kept; a new successful search replaces the previous row.
        mList.clear();
        mList.add(user);
        // Both names refer to the same list, so the row appears because of notifyDataSetChanged.
        adapter.mList = mList;
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * ListView 的 Adapter
   */
  public class SearchUserAdapter extends ArrayAdapter<ContactRequestEntity> implements View.OnClickListener {

    /**
     * Public so SearchUserTask can assign it.
     */
    public ArrayList<ContactRequestEntity> mList;
    private LayoutInflater mInflater;

    public SearchUserAdapter(Context context, int textViewResourceId, ArrayList<ContactRequestEntity> listData) {
      super(context, textViewResourceId, listData);
      mList = listData;
      mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return mList.size();
    }

    @Override
    public ContactRequestEntity getItem(int position) {
      return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    public class ViewHolder {
      ImageView avatarView;
      TextView nameTv;
      TextView phoneNumTv;
      TextView addFriendBtn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = null;
      if (mList != null) {
        final ContactRequestEntity user = mList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
          viewHolder = new ViewHolder();
          convertView = mInflater.inflate(R.layout.item_search_contact, parent, false);
          viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.imgAvatar);
          viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
          viewHolder.phoneNumTv = (TextView) convertView.findViewById(R.id.textModifyTel);
          viewHolder.addFriendBtn = (TextView) convertView.findViewById(R.id.add_friend_btn);
          convertView.setTag(viewHolder);
        } else {
          viewHolder = (ViewHolder) convertView.getTag();
        }
        view = convertView;
        // An empty avatar URL skips the image loader and shows the default avatar directly.
        if (!TextUtils.isEmpty(user.getAvatar())) {
          ImageLoaderTools.getInstance(context).showWebRoundImg(user.getAvatar(),
              R.drawable.default_avatar, R.drawable.default_avatar, 200, viewHolder.avatarView);
        } else {
          viewHolder.avatarView.setImageResource(R.drawable.default_avatar);
        }
        viewHolder.nameTv.setText(user.getName());
        viewHolder.phoneNumTv.setText(user.getPhone());

        String friendStatus = user.getStatus();
        // A null status throws NullPointerException. Any status not listed, including USER, gets
        // the add button; a reused row first loses the listener it had for an earlier user.
        viewHolder.addFriendBtn.setOnClickListener(null);
        viewHolder.addFriendBtn.setClickable(false);
        switch (friendStatus) {
          case "FRIEND":
            viewHolder.addFriendBtn.setText("已添加");
            break;
          case "VALIDATING":
            viewHolder.addFriendBtn.setText("验证中");
            break;
          case "USER":
          default:
            viewHolder.addFriendBtn.setText("添加");
            viewHolder.addFriendBtn.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                addFriend(user);
              }
            });
            break;
        }
      }
      return view;
    }

    /**
     * Treats the button as belonging to the first entry, which fits the single-result list. It
     * adds only when the status is neither FRIEND nor VALIDATING, which matches getView's default
     * branch.
     */
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.add_friend_btn:
          ContactRequestEntity user = mList.get(0);
          if (!user.getStatus().equals("FRIEND")
              && !user.getStatus().equals("VALIDATING")) {
            addFriend(user);
          }
          break;
      }
    }

    private void addFriend(ContactRequestEntity user) {
      // Passes the found user's id and the signed-in user's name to the add-friend screen.
      UITools.jumpAddFriendAuthActivity(SearchFriendActivity.this, 0, user.getUserId(), me.getName());
    }
  }
}
