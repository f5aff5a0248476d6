/*
 * Shows the signed-in user's name, sex icon and round avatar on a profile tab, and routes taps on
 * its rows and on the top bar's right button to other screens. onCreateView inflates the layout
 * and wires the listeners once. onResume re-reads the user from MyApplication each time the tab
 * comes back, so edits made in the launched screens show up on return. Every row click goes
 * through the single onClick switch on view id.
 */
package com.norrotra.jihequan.ui.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.friend.UserShareActivity;
import com.norrotra.jihequan.ui.main.QrCodeActivity;
import com.norrotra.jihequan.ui.settings.AboutActivity;
import com.norrotra.jihequan.ui.settings.FeedBackActivity;
import com.norrotra.jihequan.widget.TopBar;

/**
 * The fragment registers itself as the click listener for the rows and the top bar's right button,
 * so a new row needs both a setOnClickListener call in initView and a case in onClick.
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private ImageView imgAvatar;
    private TextView textNickName;
    
    
    
    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null root the inflated layout comes back unattached, and the fragment manager
        // adds it to the container.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreateView redraws the name, icon and avatar after
        // returning from MineInfoActivity or SettingActivity.
        initData();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.viewModifyInfo:
            startActivityForResult(new Intent(getActivity(), MineInfoActivity.class), 0);
            break;
        case R.id.viewMineCircle:
            startActivity(new Intent(getActivity(), MyCircleActivity.class));
            break;
        case R.id.viewMineShare:
            UserEntity userEntity  = MyApplication.getUserEntity();
            // The share screen opens only when a user is held; with none the tap does nothing.
            if(userEntity != null) {
                Intent intentShare = new Intent(getActivity(), UserShareActivity.class);
                intentShare.putExtra("userId", userEntity.getUserId());
                intentShare.putExtra("userName", userEntity.getName());
                startActivity(intentShare);
            }
            break;
        case R.id.viewFeedBack:
            startActivity(new Intent(getActivity(), FeedBackActivity.class));
            break;
        case R.id.viewAbout:
            startActivity(new Intent(getActivity(), AboutActivity.class));
            break;
        case R.id.viewSettings:
            startActivityForResult(new Intent(getActivity(), SettingActivity.class), 0);
            break;
        case R.id.imgBtnRight:
            startActivity(new Intent(getActivity(), QrCodeActivity.class));
            break;
        }
    }
    
    private void initView(View view) {
        TopBar topBar = (TopBar) view.findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerRight(this);

        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        textNickName = (TextView) view.findViewById(R.id.textNickName);
        view.findViewById(R.id.viewMineCircle).setOnClickListener(
                this);
        view.findViewById(R.id.viewMineShare).setOnClickListener(this);
        view.findViewById(R.id.viewFeedBack).setOnClickListener(this);
        view.findViewById(R.id.viewAbout).setOnClickListener(this);
        view.findViewById(R.id.viewSettings).setOnClickListener(this);
        view.findViewById(R.id.viewModifyInfo).setOnClickListener(this);

    }

    /**
     * Expects MyApplication to hold a user, because getName is read without a null check. A sex of
     * "男" puts boy_icon to the right of the name, and any other non-null value puts girl_icon
     * there. A null sex clears the right drawable so a stale icon does not remain.
     */
    public void initData() {
        UserEntity userEntity = MyApplication.getUserEntity();
        textNickName.setText(userEntity.getName());
        if (userEntity.getSex() != null) {
        	int drawable;
        	if("男".equals(userEntity.getSex())) {
        		drawable = R.drawable.boy_icon;
        	} else {
        		drawable = R.drawable.girl_icon;
        	}
            textNickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getActivity().getResources().getDrawable(drawable),
                    null);
        } else {
            textNickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    null, null);
        }
        ImageLoaderTools.getInstance(getActivity()).showWebRoundImg(
                userEntity.getAvatar(), R.drawable.default_avatar,
                R.drawable.default_avatar, 200, imgAvatar);
    }
}
