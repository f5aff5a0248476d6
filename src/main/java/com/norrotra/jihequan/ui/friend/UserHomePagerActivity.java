/*
 * Shows one user's profile and offers actions that depend on how that user relates to the current
 * one. onCreate reads the user id, binds the views, shows the spinner and calls loadBaseData. On
 * success, the FriendManager callback stores the UserInfoEntity and refreshInfo renders it.
 * Pull-to-refresh repeats the same load. The action button opens a chat with a friend and opens
 * the add-friend verification screen for anyone else. Returning from that screen with RESULT_OK
 * marks the status VALIDATING locally. The circle and share entries open the matching list
 * screens, and for the current user's circles they open the user's own circle screen.
 */
package com.norrotra.jihequan.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.manager.FriendManager;
import com.norrotra.jihequan.http.manager.ManagerCallBack;
import com.norrotra.jihequan.model.UserInfoEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.gallery.GalleryPicPreviewActivity;
import com.norrotra.jihequan.ui.mine.MyCircleActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomItemView;
import com.norrotra.jihequan.widget.TopBar;

import java.util.ArrayList;

/**
 * 用户信息界面
 */
public class UserHomePagerActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Holds the same string as the literal extra names read in getIntentData and passed to the
     * circle and share screens.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "userName";

    private TopBar          topBar;
    private SwipeRefreshLayout refreshView;
    private ImageView       imgAvatar;
    private TextView        textNickName;
    private Button          btnAction;
    private CustomItemView  viewTASex, viewTAPhone;
    private TextView        textSignature;
    /**
     * Stays null until the first successful load. refreshInfo and the circle and share click
     * handlers check for null before using it.
     */
    private UserInfoEntity  userInfoEntity;
    private long userId;
    private LinearLayout    viewInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_pager);
        getIntentData();
        initView();
        // Shows the spinner by hand for the first load. Setting refreshing in code does not call
        // the refresh listener, so loadBaseData is called directly.
        refreshView.setRefreshing(true);
        loadBaseData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 0 matches the 0 passed to jumpAddFriendAuthActivity. The status is
                // set locally without a reload, so refreshInfo shows the disabled "等待验证" button.
                case 0:
                    userInfoEntity.setStatus("VALIDATING");
                    refreshInfo();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.viewTACircle: {
                if (userInfoEntity != null) {
                    // For the user's own id this opens MyCircleActivity. Otherwise
                    // UserCircleActivity gets the id and name as extras.
                    if (userInfoEntity.getUserId() == MyApplication
                            .getUserEntity().getUserId()) {
                        startActivity(new Intent(this, MyCircleActivity.class));
                    } else {
                        Intent intent = new Intent(this,
                                UserCircleActivity.class);
                        intent.putExtra("userId", userInfoEntity.getUserId());
                        intent.putExtra("userName", userInfoEntity.getName());
                        startActivity(intent);
                    }
                }
            }
            break;
            case R.id.viewTAShare:
                if (userInfoEntity != null) {
                    Intent intent = new Intent(this, UserShareActivity.class);
                    intent.putExtra("userId", userInfoEntity.getUserId());
                    intent.putExtra("userName", userInfoEntity.getName());
                    startActivity(intent);
                }
                break;
            case R.id.btnAction:
                // Switching on a String needs a non-null status, because a null String in a switch
                // throws NullPointerException. Every status other than FRIEND leads to the
                // add-friend screen.
                switch (userInfoEntity.getStatus()) {
                    case "FRIEND":
                        UITools.jumpChatActivity(context,
                                userInfoEntity.getUserId(),
                                userInfoEntity.getName());
                        break;
                    default:
                        UITools.jumpAddFriendAuthActivity(this,
                                0,
                                userInfoEntity.getUserId(),
                                MyApplication.getUserEntity().getName());
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void getIntentData() {
        // The fallback is the field's current value, which is 0 on a fresh instance.
        userId = getIntent().getLongExtra("userId", userId);
    }

    private void initView() {
        topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
        refreshView.setColorSchemeResources(R.color.blue_400, R.color.green_400,
                R.color.red_400);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadBaseData();
            }
        });
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        textNickName = (TextView) findViewById(R.id.textNickName);
        textSignature = (TextView) findViewById(R.id.textSignature);
        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this);
        viewTASex = (CustomItemView) findViewById(R.id.viewTASex);
        viewTAPhone = (CustomItemView) findViewById(R.id.viewTAPhone);
        CustomItemView viewTACircle = (CustomItemView) findViewById(R.id.viewTACircle);
        viewTACircle.setOnClickListener(this);
        CustomItemView viewTAShare = (CustomItemView) findViewById(R.id.viewTAShare);
        viewTAShare.setOnClickListener(this);
        // Only the current user's own profile relabels these entries. Other users keep the labels
        // from the layout.
        if (userId == MyApplication.getUserEntity().getUserId()) {
            viewTACircle.setText("我的圈子");
            viewTAShare.setText("我的分享");
        }
        viewInfo = (LinearLayout) findViewById(R.id.viewInfo);
    }

    /**
     * Does nothing until userInfoEntity is loaded. After that it re-renders every field, and every
     * call to it re-attaches the avatar listener.
     */
    private void refreshInfo() {
        if (userInfoEntity != null) {
            topBar.setTextStringCenter(userInfoEntity.getName());
            ImageLoaderTools
                    .getInstance(context)
                    .showWebRoundImg(userInfoEntity.getAvatar(),
                            R.drawable.default_avatar,
                            R.drawable.default_avatar, 200, imgAvatar);
            imgAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the avatar again at click time, so tapping opens the web preview only
                    // when there is a URL to show.
                    if (userInfoEntity != null
                            && !TextUtils.isEmpty(userInfoEntity.getAvatar())) {
                        ArrayList<String> pics = new ArrayList<String>();
                        pics.add(userInfoEntity.getAvatar());
                        UITools.jumpGalleryPicPreviewActivity(context, GalleryPicPreviewActivity.PicFromType.PIC_WEB, pics,
                                0);
                    }
                }
            });
            textNickName.setText(userInfoEntity.getName());
            if (userInfoEntity.getSex() != null) {
                // The value "男" picks the boy icon, and any other non-null value picks the girl
                // icon.
                int sexImg = "男".equals(userInfoEntity.getSex()) ? R.drawable.boy_icon
                        : R.drawable.girl_icon;
                viewTASex.setRightText(userInfoEntity.getSex());
                textNickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        context.getResources().getDrawable(sexImg), null);
            } else {
                textNickName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
            }
            // The action button is hidden on one's own profile. Otherwise its text, background and
            // enabled state follow the status: FRIEND, VALIDATING, or anything else.
            if (userInfoEntity.getUserId() != MyApplication.getUserEntity()
                    .getUserId()) {
                btnAction.setVisibility(View.VISIBLE);
                switch (userInfoEntity.getStatus()) {
                    case "FRIEND":
                        btnAction.setText("发送消息");
                        btnAction.setBackgroundResource(R.drawable.base_blue_btn);
                        btnAction.setEnabled(true);
                        break;
                    case "VALIDATING":
                        btnAction.setText("等待验证");
                        btnAction.setBackgroundResource(R.color.grey_400);
                        btnAction.setEnabled(false);
                        break;
                    default:
                        btnAction.setText("加为好友");
                        btnAction.setBackgroundResource(R.drawable.base_blue_btn);
                        btnAction.setEnabled(true);
                        break;
                }
            } else {
                btnAction.setVisibility(View.GONE);
            }

            viewTAPhone.setRightText(userInfoEntity.getPhone() == null ? "" : userInfoEntity.getPhone());
            textSignature.setText(userInfoEntity.getSignature());

            // The block hides when both sex and phone are empty. Nothing here makes it visible
            // again on later refreshes.
            try {
                if ((userInfoEntity.getSex() == null || userInfoEntity.getSex().equals(""))
                        && (userInfoEntity.getPhone() == null || userInfoEntity.getPhone()
                        .equals(""))) {
                    viewInfo.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    private void loadBaseData() {
        FriendManager.getInstance(getApplication()).loadUserInfo(userId,
                new ManagerCallBack<UserInfoEntity>() {
                    @Override
                    public void onSuccess(UserInfoEntity returnContent) {
                        super.onSuccess(returnContent);
                        // Stored before refreshInfo runs, because refreshInfo reads the field and
                        // not the callback argument.
                        userInfoEntity = returnContent;
                        refreshInfo();
                        refreshView.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        ToastMsg.show(context, msg);
                        // On failure, userInfoEntity keeps its earlier value, so any data already
                        // shown stays on screen.
                        refreshView.setRefreshing(false);
                    }
                });
    }
}
