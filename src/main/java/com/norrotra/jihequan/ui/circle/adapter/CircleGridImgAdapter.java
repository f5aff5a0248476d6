/*
 * Binds a feed's images into grid cells and opens a gallery preview when one is tapped. The
 * adapter keeps the entity list for layout and a parallel list of image URLs, which parseImageUrls
 * rebuilds whenever data is set, so a cell's position indexes both lists. A feed with one image is
 * sized from the "width,height" in its length field to fit the content width. With more images,
 * each cell is a square a third of that width. Rows report as disabled, so only the image's own
 * click listener reacts.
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.ScreenUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CircleGridImgAdapter extends BaseAdapter {
    private Context context;
    private List<DataItemEntity> list;
    private int contentWidth;

    /**
     * Holds the URLs in the same order as list and hands them to the preview screen, so it can
     * page through every image of the feed.
     */
    private ArrayList<String> imgUrls = new ArrayList<String>();

    public CircleGridImgAdapter(Context context) {
        this.context = context;
        // Usable width for images is the screen width minus the feed_img_width_margin dimension,
        // truncated to whole pixels.
        contentWidth = (int) (ScreenUtil.getScreenWidth() - context.getResources()
                .getDimension(R.dimen.feed_img_width_margin));
    }

    public CircleGridImgAdapter(Context context, List<DataItemEntity> list) {
        this.context = context;
        contentWidth = (int) (ScreenUtil.getScreenWidth() - context.getResources()
                .getDimension(R.dimen.feed_img_width_margin));
        this.list = list;
        parseImageUrls(list);
        notifyDataSetChanged();
    }

    private void parseImageUrls(List<DataItemEntity> dataItemEntities) {
        // Clearing first keeps repeated setData calls from piling up old URLs; a null or empty
        // list leaves this empty.
        imgUrls.clear();
        if (dataItemEntities != null && dataItemEntities.size() > 0) {
            for (DataItemEntity dataItemEntity : dataItemEntities) {
                imgUrls.add(dataItemEntity.getValue());
            }
        }
    }

    /**
     * Rebuilds the URL list before notifying, so the click handlers bound in the next getView see
     * URLs that match the new entities.
     */
    public void setData(List<DataItemEntity> list) {
        this.list = list;
        parseImageUrls(list);
        notifyDataSetChanged();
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

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returning false stops the grid from treating taps as item clicks or highlighting cells; the
     * image listener set in getView handles taps instead.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    class ItemView {
        ImageView imgFeedImage;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemView mItemView;
        // New cells inflate the layout and cache the ImageView in the tag, while recycled cells
        // reuse the cached holder, which is why every property below is set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed_image, null);
            mItemView = new ItemView();
            findView(mItemView, convertView);
            convertView.setTag(mItemView);
        } else {
            mItemView = (ItemView) convertView.getTag();
        }
        if (list.size() > 0) {
            if (list.size() == 1) {
                // a single image keeps its aspect ratio; length holds "width,height"
                String wh = list.get(position).getLength();
                int width = 0;
                int height = 0;
                if (wh != null && !wh.isEmpty()) {
                    // Anything other than exactly two comma-separated parts leaves both sides at
                    // zero and falls to the unsized branch; a non-numeric part makes
                    // Integer.valueOf throw NumberFormatException.
                    String[] str = wh.split(",");
                    if (str.length == 2) {
                        width = Integer.valueOf(str[0]);
                        height = Integer.valueOf(str[1]);
                    }
                }
                mItemView.imgFeedImage.setScaleType(ScaleType.FIT_START);
                if (width != 0 && height != 0) {
                    int tWidth;
                    int theight;
                    // The longer side is scaled to contentWidth and the other keeps the ratio:
                    // with contentWidth 900, a 1200x800 image becomes 900x600 and a 600x1200 image
                    // becomes 450x900.
                    if (width > height) {
                        tWidth = contentWidth;
                        theight = Math.round((1.00f * tWidth) / width * height);
                    } else {
                        theight = contentWidth;
                        tWidth = Math.round((1.00f * theight) / height * width);
                    }

                    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    lp.width = tWidth;
                    lp.height = theight;
                    mItemView.imgFeedImage.setLayoutParams(lp);

                    // Picasso decodes at exactly the view's size and crops to fill it, showing
                    // default_picture while loading and on failure.
                    Picasso.with(context).load(list.get(position).getValue())
                            .placeholder(R.drawable.default_picture)
                            .error(R.drawable.default_picture).resize(tWidth, theight)
                            .centerCrop().into(mItemView.imgFeedImage);
                } else {
                    // Without dimensions, the view keeps whatever layout params it already had,
                    // and the image is decoded at 300 wide by contentWidth high.
                    Picasso.with(context).load(list.get(position).getValue())
                            .placeholder(R.drawable.default_picture)
                            .error(R.drawable.default_picture).resize(300, contentWidth)
                            .centerCrop().into(mItemView.imgFeedImage);
                }

            } else {
                mItemView.imgFeedImage.setScaleType(ScaleType.CENTER_CROP);
                Picasso.with(context).load(list.get(position).getValue())
                        .placeholder(R.drawable.default_picture)
                        .error(R.drawable.default_picture).resize(300, 300).centerCrop()
                        .into(mItemView.imgFeedImage);
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                // Three cells of contentWidth/3 fill one row, and integer division drops the
                // remainder, so a width of 1000 gives 333-pixel cells.
                lp.width = contentWidth / 3;
                lp.height = contentWidth / 3;
                mItemView.imgFeedImage.setLayoutParams(lp);
            }

            // The listener is replaced on every bind, so a recycled cell opens the preview at its
            // current position.
            mItemView.imgFeedImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UITools.jumpGalleryPicPreviewActivity(context, 0, imgUrls, position);
                }
            });
        }
        return convertView;
    }

    private void findView(ItemView holder, View convertView) {
        holder.imgFeedImage = (ImageView) convertView.findViewById(R.id.imgFeedImage);
    }
}
