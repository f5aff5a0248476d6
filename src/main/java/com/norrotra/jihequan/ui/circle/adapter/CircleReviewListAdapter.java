/*
 * Shows a post's reviews, each row with the reviewer's avatar, nickname, formatted time and text.
 * A tag-cached holder lets recycled rows be rebound in place. addItem inserts new reviews at the
 * top, while setData swaps the whole list. Tapping an avatar opens that reviewer's home page.
 */
package com.norrotra.jihequan.ui.circle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.CircleReviewEntity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

public class CircleReviewListAdapter extends BaseAdapter {
    private Context context;
    private List<CircleReviewEntity> list;

    public CircleReviewListAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<CircleReviewEntity>();
    }

    public void setData(List<CircleReviewEntity> list) {
        // Keeps the caller's list itself, so later addItem calls insert into that same list; null
        // is allowed and reads as zero rows.
        this.list = list;
        notifyDataSetChanged();
    }

    public void addItem(CircleReviewEntity review) {
        if (list == null) {
            list = new ArrayList<CircleReviewEntity>();
        }
        // Inserting at index 0 puts the newest review first; a list set to null by setData is
        // recreated just above.
        list.add(0, review);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CircleReviewEntity getItem(int position) {
        // An empty list yields null instead of throwing, but a non-empty list still throws
        // IndexOutOfBoundsException for an out-of-range position.
        return list == null || list.size() == 0 ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemView {
        ImageView imgReviewAva;
        TextView textNickName;
        TextView textTime;
        TextView textReviewContent;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView mItemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_review_list,
                    null);
            mItemView = new ItemView();
            findView(mItemView, convertView);
            convertView.setTag(mItemView);
        } else {
            mItemView = (ItemView) convertView.getTag();
        }

        final CircleReviewEntity entity = list.get(position);
        // An avatar with a URL loads as a rounded web image, with default_avatar while loading and
        // on error. A missing or empty URL sets the default directly, so a recycled row never
        // keeps the previous reviewer's picture.
        if (entity.getUserAvatar() != null && !entity.getUserAvatar().isEmpty()) {
            ImageLoaderTools.getInstance(context).showWebRoundImg(entity.getUserAvatar(),
                    R.drawable.default_avatar, R.drawable.default_avatar, 120,
                    mItemView.imgReviewAva);
        } else {
            mItemView.imgReviewAva.setImageResource(R.drawable.default_avatar);
        }
        // The entity is captured as final for each bind, so the listener opens the user of the row
        // currently shown.
        mItemView.imgReviewAva.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UITools.jumpUserHomePagerActivity(context, entity.getUserId());
            }
        });
        mItemView.textNickName.setText(entity.getUserName());
        mItemView.textTime.setText(TimeHelper.buildTimeNormal(entity.getCreateTime()));
        mItemView.textReviewContent.setText(entity.getContent());

        return convertView;
    }

    private void findView(ItemView holder, View convertView) {
        holder.imgReviewAva = (ImageView) convertView.findViewById(R.id.imgReviewAva);
        holder.textNickName = (TextView) convertView.findViewById(R.id.textNickName);
        holder.textTime = (TextView) convertView.findViewById(R.id.textTime);
        holder.textReviewContent = (TextView) convertView.findViewById(R.id.textReviewContent);
    }
}
