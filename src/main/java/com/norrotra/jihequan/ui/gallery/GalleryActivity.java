/*
 * Lets the user pick pictures from device storage in two levels on one grid: the adapter shows
 * folders while pics is null and a folder's pictures once a folder is tapped. In single mode a
 * picture tap ends the screen with that picture. In multi mode taps toggle entries in selected,
 * capped at MAX_SELECT, and 完成 returns the list. Back from a folder goes to the folders, and back
 * from the folders closes the screen. GalleryHelper supplies both the folders and the pictures.
 */
package com.norrotra.jihequan.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册: the picture folders, then the pictures of one. "Purpose" 2 returns the tapped picture,
 * "Purpose" 1 toggles pictures (starting from "SelectImage") and returns them on 完成; both as
 * the result's extra named by "RequestKey".
 */
public class GalleryActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int PURPOSE_MULTI = 1;
    /** The most pictures a share holds */
    private static final int MAX_SELECT = 6;

    private int purpose;
    private String requestKey;
    private ArrayList<GalleryPicEntity> selected = new ArrayList<GalleryPicEntity>();
    private List<GalleryAlbumEntity> albums;
    /** The pictures of the open folder, null while the folders show */
    private List<GalleryPicEntity> pics;
    private GalleryAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Any value other than 1, including the default 2 when the extra is absent, gives single
        // picking.
        purpose = getIntent().getIntExtra("Purpose", 2);
        requestKey = getIntent().getStringExtra("RequestKey");
        if (getIntent().getSerializableExtra("SelectImage") != null) {
            // Pictures already chosen elsewhere start out selected, so they show the check mark
            // and count toward the limit.
            selected.addAll((ArrayList<GalleryPicEntity>) getIntent().getSerializableExtra("SelectImage"));
        }
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        // The 完成 text only appears in multi mode.
        topBar.setTextVisibleRight(purpose == PURPOSE_MULTI);
        topBar.setTextOnclickListenerRight(this);
        // Folders are read once here; pictures added later show only when the screen is opened
        // again.
        albums = GalleryHelper.getInstance().getImageBucket();
        adapter = new GalleryAdapter(context);
        GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setAdapter(adapter);
        gridGallery.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pics == null) {
            // A tap in folder view opens that folder; setting pics switches what the adapter
            // shows.
            pics = GalleryHelper.getInstance().getImageList(albums.get(position).imageBucketId);
        } else if (purpose != PURPOSE_MULTI) {
            finishWith(pics.get(position));
            return;
        } else if (indexOfSelected(pics.get(position)) >= 0) {
            selected.remove(indexOfSelected(pics.get(position)));
        } else if (selected.size() >= MAX_SELECT) {
            ToastMsg.show(context, "最多选择" + MAX_SELECT + "张图片");
        } else {
            selected.add(pics.get(position));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear search by imagePath; -1 means not selected.
     */
    private int indexOfSelected(GalleryPicEntity pic) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).imagePath.equals(pic.imagePath)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textRight) {
            // Returns the selected list, which may be empty; any other click is the back arrow.
            finishWith(selected);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a folder, back returns to the folder list instead of closing the screen, and the
        // selection is kept.
        if (pics != null) {
            pics = null;
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    private void finishWith(java.io.Serializable result) {
        // The result goes under the extra name the caller passed as RequestKey.
        setResult(RESULT_OK, new Intent().putExtra(requestKey, result));
        finish();
    }

    private class GalleryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        GalleryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pics == null ? albums.size() : pics.size();
        }

        @Override
        public Object getItem(int position) {
            return pics == null ? albums.get(position) : pics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gallery, parent, false);
            }
            ImageView imgGallery = (ImageView) convertView.findViewById(R.id.imgGallery);
            TextView textGallery = (TextView) convertView.findViewById(R.id.textGallery);
            String path;
            if (pics == null) {
                GalleryAlbumEntity album = albums.get(position);
                path = album.coverThumbnailPath;
                textGallery.setText(album.bucketName + "(" + album.imageCount + ")");
            } else {
                path = pics.get(position).thumbnailPath;
                textGallery.setText(indexOfSelected(pics.get(position)) >= 0 ? "✔" : "");
            }
            // Thumbnails are loaded from local files, scaled to 200 by 200 and center-cropped,
            // with the default picture shown while loading and on error.
            Picasso.with(context).load(new File(path)).placeholder(R.drawable.default_picture)
                    .error(R.drawable.default_picture).resize(200, 200).centerCrop().into(imgGallery);
            return convertView;
        }
    }
}
