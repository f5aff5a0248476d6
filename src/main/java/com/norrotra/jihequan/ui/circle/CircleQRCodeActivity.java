/*
 * Shows a circle's logo, name, member count, summary and QR code image. onCreate reads circleId,
 * binds the views, then starts CircleDetailTask, which fetches the circle's detail off the main
 * thread and, back on it, stores the result in circle and fills the views through initData. An
 * error message from the fetch is shown as a toast instead.
 */
package com.norrotra.jihequan.ui.circle;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleIntroductionEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.squareup.picasso.Picasso;

/**
 * 圈的推荐二维码Activity
 */
public class CircleQRCodeActivity extends BaseActivity {

    private ImageView imgGroupLogo;
    private TextView textGroupName;
    private TextView textGroupSize;
    private TextView textGroupSubInfo;
    private ImageView imgQrcode;

    /** 圈Id */
    private long circleId;
    private CircleIntroductionEntity circle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_qrcode);
        getIntentData();
        initView();
        loadData();
    }

    /** 获取Intent传来的值 */
    private void getIntentData() {
        // Zero counts as missing; finish only schedules closing, so onCreate still goes on to
        // initView and loadData with id 0.
        circleId = getIntent().getLongExtra("circleId", 0);
        if (circleId == 0) {
            finish();
        }
    }

    /** 加载数据 */
    private void loadData() {
        // A fresh task each time, since one AsyncTask instance can execute only once.
        new CircleDetailTask().execute();
    }

    protected void initView() {
        TopBar titleView = (TopBar) findViewById(R.id.topBar);
        titleView.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgGroupLogo = (ImageView) findViewById(R.id.imgGroupLogo);
        textGroupName = (TextView) findViewById(R.id.textGroupName);
        textGroupSize = (TextView) findViewById(R.id.textGroupSize);
        textGroupSubInfo = (TextView) findViewById(R.id.textGroupSubInfo);
        imgQrcode = (ImageView) findViewById(R.id.imgQrcode);
    }

    /**
     * Requires circle to be set. It is called only from onPostExecute after a load that returned
     * a circle.
     */
    private void initData() {
        // The logo goes through the shared image loader, with the default picture used both while
        // loading and on error.
        ImageLoaderTools.getInstance(context).showWebCornerImg(circle.getIcon(), R.drawable.default_picture,
                R.drawable.default_picture, 200, 30, imgGroupLogo);
        textGroupName.setText(circle.getName());
        // Concatenating with "" makes the count a String, so setText shows it as text rather than
        // taking a number as a resource id.
        textGroupSize.setText("" + circle.getUserCount());
        textGroupSubInfo.setText(circle.getSummary());
        // Picasso fetches the QR code image asynchronously, showing the default picture while
        // loading and if the load fails.
        Picasso.with(context).load(circle.getQrcodeUrl()).placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture).into(imgQrcode);
    }

    /**
     * 加载圈的展示信息的异步任务
     */
    private class CircleDetailTask extends AsyncTask<Void, Void, CircleIntroductionEntity> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private String errorMessage;

        @Override
        protected CircleIntroductionEntity doInBackground(Void... params) {
            CircleIntroductionEntity circle = null;
            try {
                // Only ApiException is caught; errorMessage and a null result then tell
                // onPostExecute about the failure.
                circle = CircleApi.getInstance(context).getCircleDetailByCircleId(circleId);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return circle;
        }

        @Override
        protected void onPostExecute(CircleIntroductionEntity circleIntroductionEntity) {
            super.onPostExecute(circleIntroductionEntity);
            // On failure circle keeps its previous value; a non-empty error message is shown, and
            // a failure without message or circle shows nothing.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else if (circleIntroductionEntity != null) {
                circle = circleIntroductionEntity;
                // 加载数据
                initData();
            }
        }

    }
}
