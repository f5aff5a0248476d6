/*
 * Shows phone-book contacts in an expandable list, grouped and ordered by an
 * AssortContactorPinyinList that setData rebuilds from the given list and sorts with
 * LanguageComparator_CN. Every group and child lookup reads that grouped list by index, not the
 * public friends field. Each child row shows avatar, name and phone and is reset to a green invite
 * button. The adapter is the click listener for both the row and its button, and reads the bound
 * ContactRequestEntity back from the view tag. A row tap opens the user's home page. A button tap
 * either sends an SMS invite or sends a friend request, depending on the contact's status.
 */
package com.norrotra.jihequan.ui.friend.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.manager.FriendManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.model.ContactRequestEntity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.AssortContactorPinyinList;
import com.norrotra.jihequan.utils.LanguageComparator_CN;
import com.norrotra.jihequan.utils.ToastMsg;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ShowToast")
public class PhoneBookPinyinAdapter extends BaseExpandableListAdapter implements
        View.OnClickListener {

    /**
     * Replaced by setData and read only by sort; the views never read this list directly.
     */
    public List<ContactRequestEntity> friends = new ArrayList<ContactRequestEntity>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Holds the grouped, sorted copy of the contacts that all getGroup/getChild/count methods
     * index into, so it must be rebuilt before the list is told to redraw.
     */
    private AssortContactorPinyinList assort = new AssortContactorPinyinList();
    private LanguageComparator_CN cnSort = new LanguageComparator_CN();

    public PhoneBookPinyinAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The sort runs before notifyDataSetChanged, so the list view reads the rebuilt groups. With a
     * null list, sort only clears the grouped list and adds nothing.
     */
    public void setData(List<ContactRequestEntity> friends) {
        this.friends = friends;
        sort();
        notifyDataSetChanged();
    }

    private void sort() {
        // Clearing first keeps entries from an earlier setData call from piling up alongside the
        // new ones.
        assort.getHashContactorList().clear();
        if (friends != null) {
            for (ContactRequestEntity f : friends) {
                assort.getHashContactorList().add(f);
            }
            // Orders the group keys with the Chinese-aware comparator. This is skipped when the
            // list is null, since nothing was added.
            assort.getHashContactorList().sortKeyComparator(cnSort);
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assort.getHashContactorList().getValueIndex(groupPosition,
                childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position inside the group, so the same id occurs in every group;
        // getGroupId likewise returns the group position.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries its ViewHolder in the tag, so the layout is inflated and
        // its views are looked up only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_friend, null);
            holder = new ViewHolder();
            findView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactRequestEntity contactor = assort.getHashContactorList()
                .getValueIndex(groupPosition, childPosition);

        ImageLoaderTools.getInstance(context).showWebRoundImg(contactor.getAvatar(), R.drawable.default_avatar, R.drawable.default_avatar, 200, holder.avatarView);
        holder.nameTv.setText(contactor.getName());
        holder.phoneNumTv.setText(contactor.getPhone());

        // The listener and tag are set on every bind because a recycled row may still point at the
        // contact it showed before.
        holder.addFriendBtn.setOnClickListener(this);
        holder.addFriendBtn.setTag(contactor);

        // The button is reset to the clickable green invite look on every bind, because
        // doNetRequest may have turned this recycled TextView into the grey waiting state.
        holder.addFriendBtn.setText("邀请");
        holder.addFriendBtn.setTextColor(context.getResources().getColor(android.R.color.white));
        holder.addFriendBtn.setBackgroundResource(R.drawable.base_green_btn);
        holder.addFriendBtn.setClickable(true);

        holder.friendItem.setOnClickListener(this);
        holder.friendItem.setTag(contactor);

        // Only the last child of a group gets the long divider; for a group of 3 children,
        // childPosition 2 equals 3 - 1 and shows lineLong, while positions 0 and 1 show lineShort.
        if (childPosition == assort.getHashContactorList().getValueListIndex(groupPosition).size() - 1) {
            holder.lineLong.setVisibility(View.VISIBLE);
            holder.lineShort.setVisibility(View.GONE);
        } else {
            holder.lineLong.setVisibility(View.GONE);
            holder.lineShort.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private void findView(View convertView, ViewHolder holder) {
        holder.friendItem = (RelativeLayout) convertView.findViewById(R.id.friend_item);
        holder.avatarView = (ImageView) convertView.findViewById(R.id.imgAvatar);
        holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
        holder.phoneNumTv = (TextView) convertView.findViewById(R.id.textModifyTel);
        holder.addFriendBtn = (TextView) convertView.findViewById(R.id.add_friend_btn);
        holder.lineLong = convertView.findViewById(R.id.lineLong);
        holder.lineShort = convertView.findViewById(R.id.lineShort);
    }

    /**
     * Caches the row's views, found once in findView, so binding does no repeated findViewById
     * calls.
     */
    public class ViewHolder {
        RelativeLayout friendItem;
        ImageView avatarView;
        TextView phoneNumTv;
        TextView nameTv;
        TextView addFriendBtn;
        View lineLong, lineShort;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return assort.getHashContactorList().getValueListIndex(groupPosition)
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return assort.getHashContactorList().getValueListIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return assort.getHashContactorList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The header is made clickable, so the header view itself takes the taps rather than
            // passing them on as group clicks to the list.
            convertView = inflater.inflate(R.layout.item_contact_group, null);
            convertView.setClickable(true);
        }

        TextView textView = (TextView) convertView
                .findViewById(android.R.id.text1);
        // The header text is whatever assort.getFirstChar returns for this group's key.
        textView.setText(assort.getFirstChar(assort
                .getHashContactorList().getKeyIndex(groupPosition)));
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

    @Override
    public void onClick(View view) {
        // The row and the invite button share this listener, so the view id decides which action
        // runs and the tag supplies the contact.
        switch (view.getId()) {
            case R.id.friend_item: {
                ContactRequestEntity entity = (ContactRequestEntity) view.getTag();
                int type;
                // For a row tap, USER maps to 0, VALIDATING to 1 and FRIEND to 2, and these open
                // the home page; NONE (3) and any other status (-1) do nothing. A null status
                // throws NullPointerException in a string switch.
                switch (entity.getStatus()) {
                    case "FRIEND":
                        type = 2;
                        break;
                    case "VALIDATING":
                        type = 1;
                        break;
                    case "NONE":
                        type = 3;
                        break;
                    case "USER":
                        type = 0;
                        break;
                    default:
                        type = -1;
                        break;
                }
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                        UITools.jumpUserHomePagerActivity(context, entity.getUserId());
                        break;
                }
                break;
            }
            case R.id.add_friend_btn: {
                ContactRequestEntity e = (ContactRequestEntity) view.getTag();
                int type;
                // The button uses a different mapping: NONE maps to 0 and sends an SMS invite,
                // USER maps to 1 and sends a friend request, while FRIEND (2), VALIDATING (3) and
                // unknown statuses do nothing.
                switch (e.getStatus()) {
                    case "FRIEND":
                        type = 2;
                        break;
                    case "VALIDATING":
                        type = 3;
                        break;
                    case "NONE":
                        type = 0;
                        break;
                    case "USER":
                        type = 1;
                        break;
                    default:
                        type = -1;
                        break;
                }
                switch (type) {
                    case 0:
                        // 短信
                        shareTextBySms(e.getPhone(), context.getResources().getString(R.string.invite_friend));
                        break;
                    case 1:
                        final TextView textView = (TextView) view;
                        // The button is disabled before the request so repeated taps cannot send
                        // duplicates; onFailure enables it again.
                        textView.setClickable(false);
                        // The request message is "我是" followed by the signed-in user's name.
                        doNetRequest(e.getUserId(), "我是" + MyApplication.getUserEntity().getName(), textView);
                        break;
                }
                break;
            }
        }
    }

    // 网络请求
    public void doNetRequest(long friendId, String message, final TextView textView) {
        // On success the callback shows a toast and switches the same TextView to a grey,
        // transparent, unclickable waiting label. On failure it re-enables the button and toasts
        // the server's message.
        FriendManager.getInstance(context).addFriendRequest(friendId, message, new ManagerCallBack<String>() {
            @Override
            public void onSuccess(String returnContent) {
                super.onSuccess(returnContent);
                ToastMsg.show(context, "发送请求成功");
                textView.setText("等待验证");
                textView.setTextColor(context.getResources().getColor(R.color.grey_500));
                textView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                textView.setClickable(false);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                textView.setClickable(true);
                ToastMsg.show(context, strMsg);
            }
        });
    }

    /**
     * @param smsNumber 目标手机号
     * @param txt       要发送的内容
     */
    private void shareTextBySms(String smsNumber, String txt) {
        // The address and sms_body extras, together with this MIME type, open the messaging app
        // with the number and text filled in. If no app handles the intent, a toast says so.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", smsNumber);
        intent.putExtra("sms_body", txt);
        intent.setType("vnd.android-dir/mms-sms");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastMsg.show(context, "没有可以发送短信的应用");
        }
    }
}
