/*
 * Feeds a view with the avatars of users who liked a share. setData swaps the list, getCount caps
 * it by the mode's maximum, and getView loads each avatar or falls back to the default image.
 */
package com.norrotra.jihequan.ui.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.CirclePraiseEntity;

import java.util.List;

/**
 * Round avatars of the users who liked a share, at most as many as the mode allows.
 */
public class CircleLikeAdapter extends BaseAdapter {

    /**
     * How many avatars are shown.
     */
    public enum PraiseListMode {
        /**
         * The only mode, which caps the row count at 8.
         */
        MAX_EIGHT(8);

        private final int maxCount;

        PraiseListMode(int maxCount) {
            this.maxCount = maxCount;
        }
    }

    private Context context;
    private PraiseListMode mode;
    private List<CirclePraiseEntity> list;

    public CircleLikeAdapter(Context context, PraiseListMode mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Keeps the caller's list; null shows nothing.
     */
    public void setData(List<CirclePraiseEntity> list) {
        // The list is held by reference, so later changes by the caller show only after another
        // notifyDataSetChanged.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 12 likes under MAX_EIGHT give 8 rows, 3 likes give 3, and a null list gives
        // 0.
        return list == null ? 0 : Math.min(list.size(), mode.maxCount);
    }

    @Override
    public CirclePraiseEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; both branches below set the image, so no old
            // avatar stays.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_like_avatar, parent, false);
        }
        ImageView imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);
        String avatar = list.get(position).getUserAvatar();
        // A missing avatar shows the default one without a network load.
        if (TextUtils.isEmpty(avatar)) {
            imgAvatar.setImageResource(R.drawable.default_avatar);
        } else {
            // The default avatar serves both as the placeholder while loading and as the image on
            // failure.
            ImageLoaderTools.getInstance(context).showWebRoundImg(avatar, R.drawable.default_avatar,
                    R.drawable.default_avatar, 120, imgAvatar);
        }
        return convertView;
    }
}
