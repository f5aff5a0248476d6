/*
 * Pages through a list of image paths passed in an intent extra and shows an "n/total" label.
 * getIntentArgs runs from both onCreate and onNewIntent. It reads the list, the start index and
 * the source type, then dataChanged attaches or updates the pager adapter, moves to the index and
 * refreshes the label. onPageSelected keeps initIndex on the visible page, and startDownload uses
 * it to choose the URL. The download flow runs from the confirmation dialog to startDownload,
 * which checks a busy flag and a per-URL cache, then to HttpALiYun. Its result is posted to the
 * handler, which shows a toast.
 */
package com.norrotra.jihequan.ui.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.HttpALiYun;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.StorageDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片预览
 */
public class GalleryPicPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    public final static String KEY_SELECTED_INDEX = "SelectedIndex";
    public final static String KEY_IMAGE_SRC = "SrcImage";
    public final static String KEY_PIC_FROM = "picFrom";
    private static final String TAG = GalleryPicPreviewActivity.class.getSimpleName();
    private TextView textIndex;
    private GalleryViewPager myViewPage;
    private GalleryPreviewPicAdapter mImagePagerAdapter;
    /**
     * Defaults to local and is replaced by the KEY_PIC_FROM extra; it is passed to the adapter
     * together with the list.
     */
    private int picFromType = PicFromType.PIC_LOC;
    /**
     * Holds the requested start page at first, then follows the visible page through
     * onPageSelected, so startDownload always takes the URL of the page on screen.
     */
    private int initIndex = 0;
    /**
     * Allows one download at a time; success, failure and onFinish each clear it.
     */
    private boolean isDownLoading = false;
    /**
     * Maps a source URL to the path returned on success. Only successful downloads are stored, so
     * a failed URL can be tried again.
     */
    private Map<String, String> downloadCache = new HashMap<String, String>();

    /**
     * Download results are posted here so the toast is shown on the thread that created the
     * activity. what == 1 carries the saved path, what == 2 the failure text.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(GalleryPicPreviewActivity.this.context,
                            "图片已下载到：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(GalleryPicPreviewActivity.this.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 照片来源
     */
    public class PicFromType {
        /**
         * 来自网络
         */
        public static final int PIC_WEB = 0;
        /**
         * 来自本地
         */
        public static final int PIC_LOC = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_image_preview);
        initView();
        // Must run after initView, because dataChanged uses myViewPage and textIndex.
        getIntentArgs(getIntent());
        // BaseActivity.onCreate has already set context to this activity, so this repeats it; only
        // the download toasts use it.
        this.context = this;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        textIndex = (TextView) findViewById(R.id.textIndex);
        myViewPage = (GalleryViewPager) findViewById(R.id.myViewPage);
        myViewPage.setOnPageChangeListener(this);
    }

    public void downloadImg() {
        new AlertDialog.Builder(this).setTitle("下载图片")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("下载该照片", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startDownload();
                    }
                })
                .create().show();
    }

    private void startDownload() {
        // A second request while one is in flight is refused with a toast instead of being queued.
        if (isDownLoading) {
            Toast.makeText(context, "请在前一张图片下载完毕后再试。", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the page now on screen, which onPageSelected keeps in initIndex.
        final String url = mImagePagerAdapter.getItemByPosition(initIndex);
        if (url == null || url.isEmpty()) {
            Toast.makeText(context, "下载链接有误.", Toast.LENGTH_SHORT).show();
        } else {
            if (downloadCache.containsKey(url)) {
                Toast.makeText(context, "已经下载过这张照片了.", Toast.LENGTH_SHORT).show();
            } else {
                // The destination comes from StorageDirectory; the saved path reported back is the
                // returnContent passed to onSuccess.
                final String targetUrl = StorageDirectory.getDownloadImgUrl();
                isDownLoading = true;
                Toast.makeText(context, "正在下载图片……", Toast.LENGTH_LONG).show();
                HttpALiYun.getInstance(MyApplication.mContext).downLoadFile(url, targetUrl, new ManagerCallBack<String>() {
                    @Override
                    public void onSuccess(String returnContent) {
                        super.onSuccess(returnContent);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = returnContent;
                        handler.sendMessage(message);
                        isDownLoading = false;
                        // Records the saved path so the same URL in this activity instance gets
                        // the "already downloaded" toast instead of a second download.
                        downloadCache.put(url, returnContent);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "图片下载失败。";
                        handler.sendMessage(message);
                        isDownLoading = false;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The busy flag is also cleared here, so it is reset even on a path that
                        // calls only onFinish.
                        isDownLoading = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.getIntentArgs(intent);
    }

    @SuppressWarnings("unchecked")
    private void getIntentArgs(Intent data) {
        // A null intent closes the activity. A missing or empty list leaves the pager as it was,
        // though initIndex and picFromType are still overwritten.
        if (data != null) {
            ArrayList<String> list = (ArrayList<String>) data
                    .getSerializableExtra(KEY_IMAGE_SRC);
            initIndex = data.getIntExtra(KEY_SELECTED_INDEX, 0);
            picFromType = data.getIntExtra(KEY_PIC_FROM, PicFromType.PIC_LOC);
            if (list != null && list.size() > 0) {
                dataChanged(list);
            }
        } else {
            this.finish();
        }
    }

    private void dataChanged(ArrayList<String> list) {
        // The first call creates the adapter, fills it and then attaches it, so the pager sees
        // data when it is attached. Later calls, such as from onNewIntent, refill the same
        // adapter.
        if (mImagePagerAdapter == null) {
            mImagePagerAdapter = new GalleryPreviewPicAdapter(this);
            mImagePagerAdapter.setData(list, picFromType);
            myViewPage.setAdapter(mImagePagerAdapter);
        } else {
            mImagePagerAdapter.setData(list, picFromType);
        }
        myViewPage.setCurrentItem(initIndex);
        // The label is one-based: initIndex 0 with 5 images shows "1/5".
        textIndex.setText((initIndex + 1) + "/" + list.size());
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, closes the screen. Repeats and all other
        // keys return false, which reports them as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected__position = " + position);
        // The check covers page events that arrive before any list has been loaded into the
        // adapter.
        if (mImagePagerAdapter != null && mImagePagerAdapter.getCount() > 0) {
            textIndex.setText((position + 1) + "/" + mImagePagerAdapter.getCount());
            initIndex = position;
        }
    }
}
