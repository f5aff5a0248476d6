/*
 * Binds the in-app contacts returned by the contacts upload to rows showing avatar, name, phone
 * and a status button. Each entry's status string (NONE, USER, VALIDATING or FRIEND) sets both the
 * button's look in bindStatusBtn and what a tap does. NONE opens an SMS invite, USER asks the
 * hosting LocalContactsActivity to open the add-friend page, and the other two do nothing. Tapping
 * the row itself opens the user's home page for any status but NONE. setData replaces the list and
 * updateStatusValidating changes it in place, and each then calls notifyDataSetChanged so the rows
 * rebind.
 */
package com.norrotra.jihequan.ui.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.ContactRequestEntity;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.UITools;

import java.util.List;

public class LocalContactsAdapter extends BaseAdapter {
    public static final String TAG = LocalContactsAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setData runs; getCount and getItem treat null as an empty list.
     */
    public List<ContactRequestEntity> contactRequestEntities;
    public UserEntity user;

    public LocalContactsAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.user = MyApplication.getUserEntity();
    }

    public void setData(List<ContactRequestEntity> requestEntities) {
        this.contactRequestEntities = requestEntities;
        Log.d(TAG, "size:" + this.contactRequestEntities.size());
        notifyDataSetChanged();
    }

    /**
     * Marks every entry with a matching userId, so duplicate entries from one user's several phone
     * numbers all change. The list is refreshed even when nothing matched.
     */
    public void updateStatusValidating(long userId) {
        if (contactRequestEntities != null && contactRequestEntities.size() > 0) {
            for (int i = 0; i < contactRequestEntities.size(); i++) {
                if (contactRequestEntities.get(i).getUserId() == userId) {
                    contactRequestEntities.get(i).setStatus("VALIDATING");
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactRequestEntities == null ? 0 : contactRequestEntities.size();
    }

    @Override
    public ContactRequestEntity getItem(int position) {
        // Returns null for a null or empty list instead of reading from it.
        return contactRequestEntities == null || contactRequestEntities.size() == 0 ? null
                : contactRequestEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a row is inflated and its child views are looked up once into a
        // ViewHolder stored as the view's tag, and later binds reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_new_friend_request, null);
            findView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the list directly; the list view only asks for positions below getCount, which is
        // zero while the list is null.
        final ContactRequestEntity contactRequestEntity= contactRequestEntities.get(position);

        // An empty avatar URL shows the default image directly; otherwise the loader gets the
        // default image for both its placeholder and its failure image.
        if (TextUtils.isEmpty(contactRequestEntity.getAvatar())) {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        else {
            ImageLoaderTools.getInstance(context).showWebRoundImg(contactRequestEntity.getAvatar(),
                    R.drawable.default_avatar, R.drawable.default_avatar, 200, holder.avatar);
        }

        holder.friendItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only NONE and unknown statuses leave the row without an action; the three known
                // user statuses all open the home page for the entry's userId.
                switch (contactRequestEntity.getStatus()) {
                case "NONE":
                    break;
                case "USER":
                case "VALIDATING":
                case "FRIEND":
                    UITools.jumpUserHomePagerActivity(context, contactRequestEntity.getUserId());
                    break;

                default:
                    break;
                }
            }
        });

        holder.nickNameTv.setText(contactRequestEntity.getName());
        holder.contentTv.setText(contactRequestEntity.getPhone());
        holder.statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity comes from the button's tag rather than the captured variable. The
                // tag is set again on every bind, so a recycled row's button acts on the entity
                // now shown.
                ContactRequestEntity entity = (ContactRequestEntity) v.getTag();
                switch (entity.getStatus()) {
                case "NONE":
                    sendSms(entity.getPhone(),
                            context.getResources().getString(R.string.invite_friend));
                    break;
                case "VALIDATING":
                    // 等待验证
                    break;
                // The handler casts the context to LocalContactsActivity, so this case needs the
                // adapter to have been built with that activity.
                case "USER":
                    ((LocalContactsActivity) context)
                            .startAddFriendRequestPage(entity.getUserId());
                    break;
                case "FRIEND":
                    break;
                default:
                    break;
                }
            }
        });
        // Must run on every bind, even for reused rows, so the tag matches the current position.
        holder.statusBtn.setTag(contactRequestEntity);
        // Called after the listener is set, because setOnClickListener makes the view clickable
        // again. This order lets FRIEND and VALIDATING end up unclickable.
        bindStatusBtn(contactRequestEntity.getStatus(), holder.statusBtn);
        // The last row shows the long divider and the others show the short one. With three rows,
        // positions 0 and 1 get lineShort and position 2 gets lineLong.
        if (position == (this.getCount() - 1)) {
            holder.lineLong.setVisibility(View.VISIBLE);
            holder.lineShort.setVisibility(View.GONE);
        }
        else {
            holder.lineLong.setVisibility(View.GONE);
            holder.lineShort.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * NONE and USER get a coloured, clickable button. FRIEND and VALIDATING get grey text on a
     * transparent background and cannot be tapped, so their empty cases in the click handler are
     * not reached by a tap.
     */
    private void bindStatusBtn(String status, TextView statusText) {
        switch (status) {
        case "NONE":
            statusText.setText("邀请");
            statusText.setTextColor(context.getResources().getColor(android.R.color.white));
            statusText.setBackgroundResource(R.drawable.base_green_btn);
            statusText.setClickable(true);
            break;
        case "USER":
            statusText.setText("添加");
            statusText.setTextColor(context.getResources().getColor(android.R.color.white));
            statusText.setBackgroundResource(R.drawable.base_blue_btn);
            statusText.setClickable(true);
            break;
        case "FRIEND":
            statusText.setText("已添加");
            statusText.setTextColor(context.getResources().getColor(R.color.grey_500));
            statusText.setBackgroundColor(context.getResources().getColor(
                    android.R.color.transparent));
            statusText.setClickable(false);
            break;
        case "VALIDATING":
            statusText.setText("等待验证");
            statusText.setTextColor(context.getResources().getColor(R.color.grey_500));
            statusText.setBackgroundColor(context.getResources().getColor(
                    android.R.color.transparent));
            statusText.setClickable(false);
            break;
        default:
            break;
        }
    }

    private void sendSms(String tel, String textContent) {
        // Opens a messaging compose screen through the mms-sms type, with the number in the
        // address extra and the invite text in sms_body.
        Intent share = new Intent(Intent.ACTION_VIEW);
        share.putExtra("address", tel);
        share.putExtra("sms_body", textContent);
        share.setType("vnd.android-dir/mms-sms");
        context.startActivity(share);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        RelativeLayout friendItem;
        LinearLayout contentBar;
        ImageView avatar;
        TextView nickNameTv;
        TextView contentTv;
        TextView statusBtn;
        View lineLong;
        View lineShort;
    }

    private void findView(View convertView, ViewHolder holder) {
        holder.friendItem = (RelativeLayout) convertView.findViewById(R.id.friend_item);
        holder.contentBar = (LinearLayout) convertView.findViewById(R.id.content_bar);
        holder.avatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
        holder.nickNameTv = (TextView) convertView.findViewById(R.id.textNickname);
        holder.contentTv = (TextView) convertView.findViewById(R.id.content_tv);
        holder.statusBtn = (TextView) convertView.findViewById(R.id.agree_add_btn);
        holder.lineLong = convertView.findViewById(R.id.lineLong);
        holder.lineShort = convertView.findViewById(R.id.lineShort);
    }

}
