package com.norrotra.jihequan.ui.gallery;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.HttpUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page per picture, from the web or from a local file as picFrom says. A long press on a web
 * picture offers to download it.
 */
public class GalleryPreviewPicAdapter extends PagerAdapter {

    private final GalleryPicPreviewActivity activity;
    private List<String> list = new ArrayList<String>();
    private int picFrom = GalleryPicPreviewActivity.PicFromType.PIC_LOC;

    public GalleryPreviewPicAdapter(GalleryPicPreviewActivity activity) {
        this.activity = activity;
    }

    /**
     * @param picFrom GalleryPicPreviewActivity.PicFromType.PIC_WEB or PIC_LOC
     */
    public void setData(ArrayList<String> list, int picFrom) {
        this.list = list;
        this.picFrom = picFrom;
        notifyDataSetChanged();
    }

    public String getItemByPosition(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // New data rebuilds every page instead of keeping the old pictures.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_gallery_preview, container, false);
        ImageView imgPreview = (ImageView) page.findViewById(R.id.imgPreview);
        String path = list.get(position);
        RequestCreator request;
        if (picFrom == GalleryPicPreviewActivity.PicFromType.PIC_WEB) {
            request = Picasso.with(activity).load(HttpUtils.redirect(path));
            imgPreview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    activity.downloadImg();
                    return true;
                }
            });
        } else if (path.startsWith("file://")) {
            request = Picasso.with(activity).load(path);
        } else {
            request = Picasso.with(activity).load(new File(path));
        }
        // fit() scales the picture down to the page, so large photos do not run out of memory.
        request.placeholder(R.drawable.default_picture).error(R.drawable.default_picture)
                .fit().centerInside().into(imgPreview);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
