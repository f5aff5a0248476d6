/*
 * Fragment showing three entry points for one circle, passed in as the serializable "circleEntity"
 * argument: introduction, member list and QR code. Each button opens its screen with the circle's
 * id in the "circleId" extra. The circle's icon and name appear only when it has an icon.
 */
package com.norrotra.jihequan.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.CircleItemEntity;

/**
 * 介绍大圈的信息
 */
public class CircleMoreFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = CircleMoreFragment.class.getSimpleName();

    /**
     * Read once in onCreate from the arguments. The click handlers take its circle id.
     */
    private CircleItemEntity circleItemEntity;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set before the fragment is created, and "circleEntity" must hold a
        // CircleItemEntity for this cast.
        circleItemEntity = (CircleItemEntity) getArguments().getSerializable("circleEntity");
        // The activity is kept as the context for the image loader and the intents.
        context = getActivity();

        Log.d(TAG, "现在，创建大圈的更多界面");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_circle_more, container, false);

        initView(view);

        return view;
    }

    protected void initView(View v) {
        v.findViewById(R.id.btnIntroduction).setOnClickListener(this);
        v.findViewById(R.id.btnMember).setOnClickListener(this);
        v.findViewById(R.id.btnQRCode).setOnClickListener(this);

        TextView textIntroduction = (TextView) v.findViewById(R.id.textIntroduction);
        // Without an entity or an icon, the button keeps its layout image and the label keeps its
        // layout text.
        if (circleItemEntity != null && !TextUtils.isEmpty(circleItemEntity.getIcon())) {
            ImageLoaderTools.getInstance(context).showWebCornerImg(circleItemEntity.getIcon(),
                    R.drawable.default_picture, R.drawable.default_picture,
                    200, 30, (ImageView) v.findViewById(R.id.btnIntroduction));
            // The label is the circle's name followed by a fixed suffix.
            textIntroduction.setText(circleItemEntity.getName() + "介绍");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnIntroduction:
                Intent intentIntroduction = new Intent(context, CircleIntroductionActivity.class);
                // The introduction and member screens read this same "circleId" extra and close
                // when it is 0.
                intentIntroduction.putExtra("circleId", circleItemEntity.getCircleId());
                startActivity(intentIntroduction);
                break;
            case R.id.btnMember:
                Intent intentMember = new Intent(context, CircleMemberActivity.class);
                intentMember.putExtra("circleId", circleItemEntity.getCircleId());
                startActivity(intentMember);
                break;
            case R.id.btnQRCode:
                Intent intentQrCode = new Intent(context, CircleQRCodeActivity.class);
                intentQrCode.putExtra("circleId", circleItemEntity.getCircleId());
                startActivity(intentQrCode);
            default:
                break;
        }
    }
}
