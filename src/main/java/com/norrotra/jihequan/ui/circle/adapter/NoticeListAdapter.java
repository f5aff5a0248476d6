/*
 * Shows a circle's announcements as rows of text and time. setData replaces the backing list, and
 * getView fills a recycled row through its ItemView holder. Each row joins the announcement's text
 * items into one string and formats its creation time with TimeHelper.
 */
package com.norrotra.jihequan.ui.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.model.AnnounceEntity;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A circle's announcements: each one's text and how long ago it was published.
 */
public class NoticeListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, and setData never stores null, so getCount and getView need no null check on
     * the list.
     */
    private List<AnnounceEntity> list = new ArrayList<AnnounceEntity>();

    public NoticeListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list; null empties the list.
     */
    public void setData(List<AnnounceEntity> list) {
        // Null becomes a fresh empty list, so the adapter then shows no rows.
        this.list = list == null ? new ArrayList<AnnounceEntity>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AnnounceEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's two TextViews and is stored as the row's tag, so reused rows skip
     * findViewById.
     */
    class ItemView {
        TextView textContent;
        TextView textTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
            itemView = new ItemView();
            itemView.textContent = (TextView) convertView.findViewById(R.id.textContent);
            itemView.textTime = (TextView) convertView.findViewById(R.id.textTime);
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView) convertView.getTag();
        }

        AnnounceEntity announce = list.get(position);
        // Image and voice items are left out of the row; only text values appear.
        itemView.textContent.setText(buildText(announce.getContent()));
        // createTime is "yyyy-MM-dd HH:mm:ss".
        itemView.textTime.setText(TextUtils.isEmpty(announce.getCreateTime())
                ? "" : TimeHelper.buildTimeNormal(announce.getCreateTime()));
        return convertView;
    }

    /**
     * The values of the "text" items, one per line.
     */
    private String buildText(List<DataItemEntity> content) {
        // For example, text "A", an image, then text "B" give A and B on two lines. Null content
        // or no text items give an empty string, and text items with a null value are skipped.
        List<String> texts = new ArrayList<String>();
        if (content != null) {
            for (DataItemEntity item : content) {
                if ("text".equals(item.getType()) && item.getValue() != null) {
                    texts.add(item.getValue());
                }
            }
        }
        return TextUtils.join("\n", texts);
    }
}
