/*
 * Manages the pictures picked for a new share post as a grid of local files followed by an
 * add-picture placeholder. The placeholder cell calls showSelectDialog on the hosting
 * CircleSharePicActivity, so the context must be that activity. addItem adds a picture, moves the
 * placeholder to the end and drops it once six pictures are held. Each picture has a delete button
 * that asks for confirmation before removeItem rebuilds the list. getList exposes the entries only
 * when at least one picture is present.
 */
package com.norrotra.jihequan.ui.circle.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.circle.CircleSharePicActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CircleSharePicAdapter extends BaseAdapter {
    private Context context;
    private List<DataItemEntity> list;

    public CircleSharePicAdapter(Context context) {
        this.context = context;
        list = new ArrayList<DataItemEntity>();
        // the "text" entry is the add-picture placeholder
        list.add(new DataItemEntity("text"));
    }

    /**
     * The loop keeps the last "text" index. For example, [a, b, text] loses index 2, gains c, and
     * since its size 3 is under 6 the placeholder is appended again: [a, b, c, text]. Adding a
     * sixth picture to [a..e, text] leaves six pictures and no placeholder.
     */
    public void addItem(DataItemEntity entity) {
        int addPicIndex = -1;
        if (list.size() > 1) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getType().equals("text")) {
                        addPicIndex = i;
                    }
                }
            }
        } else if (list.size() == 1) {
            addPicIndex = 0;
        }
        if (addPicIndex != -1) {
            list.remove(addPicIndex);
        }
        list.add(entity);
        if (list.size() < 6)
            list.add(new DataItemEntity("text"));
        notifyDataSetChanged();
    }

    /**
     * Deletes the bound position, then strips every placeholder and every entry with an empty
     * value by iterating a copy, so the list is not changed while being walked. One placeholder is
     * appended last: deleting a from [a, b, text] gives [b, text], and deleting from six pictures
     * brings the add cell back.
     */
    private void removeItem(int position) {
        if (list != null && list.size() > 0) {
            list.remove(position);
        }
        if (list != null && list.size() > 0) {
            List<DataItemEntity> tempPaths = new ArrayList<DataItemEntity>();
            tempPaths.addAll(list);
            for (int i = 0; i < tempPaths.size(); i++) {
                if (TextUtils.isEmpty(tempPaths.get(i).getValue())
                        || tempPaths.get(i).getType().equals("text")) {
                    list.remove(tempPaths.get(i));
                }
            }
        }
        list.add(new DataItemEntity("text"));
        notifyDataSetChanged();
    }

    public List<DataItemEntity> getList() {
        // Returns null when at most one entry remains, which after addItem and removeItem is the
        // lone placeholder. Otherwise it returns the live list, which still ends with the
        // placeholder when fewer than six pictures are held.
        return list == null || list.size() <= 1 ? null : list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public DataItemEntity getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemView {
        ImageView imageSelect;
        ImageButton imgBtnDelete;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rows report as disabled, so the grid ignores taps; the add cell and the delete button handle
     * them through their own listeners.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @SuppressLint({
            "InflateParams", "NewApi", "ViewHolder"
    })
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh view instead of reusing convertView, so no listener or image
        // from another cell carries over.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_share_img, null);
        ItemView mItemView = new ItemView();
        findView(mItemView, convertView);
        convertView.setTag(mItemView);

        DataItemEntity entity = list.get(position);
        switch (entity.getType()) {
            case "text":
                mItemView.imageSelect.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.selector_gridview_addpic));
                mItemView.imgBtnDelete.setVisibility(View.GONE);
                mItemView.imageSelect.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((CircleSharePicActivity) context).showSelectDialog();
                    }
                });
                break;
            case "image":
                if (list.get(position).getValue() != null
                        && !list.get(position).getValue().isEmpty()) {
                    // The value is a local file path, decoded to 200x200 and center-cropped, with
                    // default_picture while loading or on failure.
                    Picasso.with(context).load(new File(list.get(position).getValue()))
                            .placeholder(R.drawable.default_picture)
                            .error(R.drawable.default_picture).resize(200, 200).centerCrop()
                            .into(mItemView.imageSelect);
                    mItemView.imgBtnDelete.setVisibility(View.VISIBLE);
                    mItemView.imgBtnDelete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            UITools.showSelectDialog(context, "确定要删除这张图片吗？", new CharSequence[] {
                                    "删除", "取消"
                            }, new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 is the first option, "删除" (delete), and any other
                                    // index does nothing. The position is the one captured at this
                                    // bind, and removeItem notifies so every cell is rebound with
                                    // fresh positions.
                                    switch (which) {
                                        case 0:
                                            removeItem(position);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    private void findView(ItemView holder, View convertView) {
        holder.imageSelect = (ImageView) convertView.findViewById(R.id.imageSelect);
        holder.imgBtnDelete = (ImageButton) convertView.findViewById(R.id.imgBtnDelete);
    }
}
