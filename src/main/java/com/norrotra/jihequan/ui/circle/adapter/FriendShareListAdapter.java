/*
 * Backs an expandable list of friends to share with. setData hands the list to sort, which fills
 * the grouped pinyin list held by assort and orders its keys with cnSort. Every group and child
 * getter then reads by position from that grouped list. The ticked user ids live in listCheckIds:
 * putNewCheckId and removeCheckId change them, and getChildView reads them to set each row's radio
 * button. Both setData and the id changes refresh the view.
 */
package com.norrotra.jihequan.ui.circle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.ContactorEntity;
import com.norrotra.jihequan.utils.AssortPinyinList;
import com.norrotra.jihequan.utils.LanguageComparator_CN;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发联系人好友列表
 */
@SuppressLint("ShowToast")
public class FriendShareListAdapter extends BaseExpandableListAdapter {

    private final static String TAG = FriendShareListAdapter.class
            .getSimpleName();
    /**
     * Holds the caller's list itself, not a copy. Rows are read from assort, so later edits to
     * this list show only after another setData.
     */
    public List<ContactorEntity> listFriends = new ArrayList<ContactorEntity>();
    private Context context;
    /**
     * User ids of the ticked friends, in the order they were added.
     */
    private List<Long> listCheckIds = new ArrayList<Long>();
    private AssortPinyinList assort = new AssortPinyinList();
    private LanguageComparator_CN cnSort = new LanguageComparator_CN();

    public FriendShareListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ContactorEntity> lists) {
        listFriends = lists;
        // Regrouping finishes before notifyDataSetChanged, so the view reads the new groups.
        sort();
        notifyDataSetChanged();
    }

    public List<Long> getCheckIds() {
        return listCheckIds;
    }

    /**
     * 添加选中的用户id
     */
    public void putNewCheckId(long id) {
        // An id already present is added again, and removeCheckId then drops one copy per call.
        listCheckIds.add(id);
        notifyDataSetChanged();
    }

    /**
     * 删除选中的用户id
     * */
    public void removeCheckId(long id){
    	// The long argument is boxed, so this calls List.remove(Object). It removes the first
    	// equal id, not the entry at that index.
    	listCheckIds.remove(id);
    	notifyDataSetChanged();
    }

    /**
     * 根据拼音进行排序
     */
    private void sort() {
        // Clearing first keeps friends from an earlier setData out of the groups. With a null
        // list, nothing is added back.
        assort.getHashList().clear();
        if (listFriends != null) {
            for (ContactorEntity content : listFriends) {
                assort.getHashList().add(content);
            }
            // Orders the group keys with cnSort once all friends are added.
            assort.getHashList().sortKeyComparator(cnSort);
        }
    }

    public ContactorEntity getChild(int groupPos, int childPos) {
        return assort.getHashList().getValueIndex(groupPos, childPos);
    }

    public long getChildId(int groupPos, int childPos) {
        // The friend's user id serves as the child id, which is what hasStableIds reports on.
        return assort.getHashList().getValueIndex(groupPos, childPos).getUserId();
    }

    @SuppressLint("InflateParams")
    public View getChildView(final int groupPos, final int childPos,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; its looked-up views are kept
        // in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_share_friend, null);
            findView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactorEntity entity = this.getChild(groupPos, childPos);
        ImageLoaderTools.getInstance(context).showWebRoundImg(
                entity.getAvatar(), R.drawable.default_avatar,
                R.drawable.default_avatar, 200, holder.avatarView);
        holder.textName.setText(entity.getName());
        // The last child of a group draws the long divider and the others draw the short one. For
        // example, in a group of 3 children, childPos 2 gets lineLong.
        if (childPos == assort.getHashList().getValueListIndex(groupPos).size() - 1) {
            holder.lineLong.setVisibility(View.VISIBLE);
            holder.lineShort.setVisibility(View.GONE);
        } else {
            holder.lineLong.setVisibility(View.GONE);
            holder.lineShort.setVisibility(View.VISIBLE);
        }
        // Both branches set the state, because a recycled row keeps the check of the friend it
        // showed before.
        if (listCheckIds.contains(entity.getUserId())) {
            holder.radioBtn.setChecked(true);
        } else {
            holder.radioBtn.setChecked(false);
        }
        return convertView;
    }

    private void findView(View convertView, ViewHolder holder) {
        holder.avatarView = (ImageView) convertView.findViewById(R.id.imgAvatar);
        holder.textName = (TextView) convertView.findViewById(R.id.name_tv);
        holder.lineLong = convertView.findViewById(R.id.lineLong);
        holder.lineShort = convertView.findViewById(R.id.lineShort);
        holder.radioBtn = (RadioButton) convertView.findViewById(R.id.radioBtn);
    }

    public int getChildrenCount(int groupPos) {
        return assort.getHashList().getValueListIndex(groupPos).size();
    }

    public Object getGroup(int groupPos) {
        return assort.getHashList().getValueListIndex(groupPos);
    }

    public int getGroupCount() {
        return assort.getHashList().size();
    }

    public long getGroupId(int groupPos) {
        // Group ids are plain positions, so they shift whenever the groups change.
        return groupPos;
    }

    @SuppressLint("InflateParams")
    public View getGroupView(int groupPos, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_contact_group, null);
            convertView.setClickable(true);
        }
        TextView tv = (TextView) convertView
                .findViewById(android.R.id.text1);
        // The group key is the first-letter text of the group's names, e.g. "L".
        tv.setText(
                assort.getHashList().getKeyIndex(groupPos));
        return convertView;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    public class ViewHolder {
        ImageView avatarView;
        TextView textName;
        View lineLong;
        View lineShort;
        RadioButton radioBtn;
    }

}
