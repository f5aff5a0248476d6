/*
 * Shows the signed-in user's QR card: avatar, name, signature and a QR image loaded from the
 * user's QR code URL. It reuses the circle QR layout, so the group logo, name and sub-info views
 * hold the user's data and the group-size text is hidden.
 */
package com.norrotra.jihequan.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.widget.TopBar;
import com.squareup.picasso.Picasso;

/**
 * 我的二维码名片: the user's avatar, name and QR code, which others scan to find the user
 */
public class QrCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_qrcode);
        TopBar titleView = (TopBar) findViewById(R.id.topBar);
        titleView.setTextStringCenter("我的二维码");
        titleView.setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A member count has no meaning for a single user.
        findViewById(R.id.textGroupSize).setVisibility(View.GONE);
        UserEntity user = MyApplication.getUserEntity();
        ImageLoaderTools.getInstance(context).showWebRoundImg(user.getAvatar(), R.drawable.default_avatar,
                R.drawable.default_avatar, 200, (ImageView) findViewById(R.id.imgGroupLogo));
        ((TextView) findViewById(R.id.textGroupName)).setText(user.getName());
        ((TextView) findViewById(R.id.textGroupSubInfo)).setText(user.getSignature());
        // default_picture shows while the image loads and stays if the download fails.
        Picasso.with(context).load(user.getQrcodeUrl()).placeholder(R.drawable.default_picture)
                .error(R.drawable.default_picture).into((ImageView) findViewById(R.id.imgQrcode));
    }
}
