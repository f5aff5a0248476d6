/*
 * Shows one circle's introduction and lets the user join it; the circle id comes from the intent.
 * Each time the screen resumes, CircleDetailTask loads the circle from CircleApi into
 * circleIntroductionEntity, and initData draws it. That entity is shared by every later step,
 * which reads its join rule, parent id and join status. Join tasks and dialogs change the status
 * and call initData again. The join button first checks the parent circle's membership if there is
 * a parent, then doJoin acts on the join rule. Leaving through goBack returns the id and the last
 * known join status to the caller.
 */
package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleIntroductionEntity;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogButtonClickCallBack;
import com.norrotra.jihequan.widget.dialog.DialogConfirmFragment;
import com.norrotra.jihequan.widget.dialog.DialogMessageFragment;
import com.norrotra.jihequan.widget.dialog.DialogPasswordFragment;

public class CircleIntroductionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result extra key. goBack fills it from the loaded entity, so it is missing when no load has
     * succeeded yet.
     */
    public static final String KEY_CIRCLE_JOIN_STATUS = "circle_join_status";

    private TopBar titleView;
    private ImageView imgGroupLogo;
    private TextView textGroupName;
    private TextView textGroupSize;
    private TextView textGroupSubInfo;
    private TextView textGroupInfo;
    private Button btnAddGroup;

    /**
     * Null until the first successful CircleDetailTask, and replaced by each later successful
     * reload. goBack, onClick and joinCircle check it for null before using it.
     */
    private CircleIntroductionEntity circleIntroductionEntity = null;
    /**
     * 0 means the intent carried no id.
     */
    private long circleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_introduction);

        getIntentData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refreshes the data whenever the screen comes back
        // into view, for example after the modify screen opened from the right top button.
        loadData();
    }

    private void getIntentData() {
        // The default 0 doubles as the "no id" marker tested below.
        circleId = getIntent().getLongExtra("circleId", 0);
        if (circleId == 0) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        Intent intent = new Intent();
        // The caller always gets circleId back, so it can tell which circle the result is about
        // even without a join status.
        intent.putExtra("circleId", circleId);
        if (circleIntroductionEntity != null) {
            intent.putExtra(KEY_CIRCLE_JOIN_STATUS, circleIntroductionEntity.getCurrentUserIsJoin());
        }
        // RESULT_OK is set on every exit through goBack. That includes the back key, because
        // onBackPressed is routed here.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    private void initView() {
        titleView = (TopBar) findViewById(R.id.topBar);
        titleView.setImgBtnOnclickListenerLeft(this);

        imgGroupLogo = (ImageView) findViewById(R.id.imgGroupLogo);
        textGroupName = (TextView) findViewById(R.id.textGroupName);
        textGroupSize = (TextView) findViewById(R.id.textGroupSize);
        textGroupSubInfo = (TextView) findViewById(R.id.textGroupSubInfo);

        textGroupInfo = (TextView) findViewById(R.id.textGroupInfo);
        // Lets a long description scroll inside its TextView.
        textGroupInfo.setMovementMethod(new ScrollingMovementMethod());

        btnAddGroup = (Button) findViewById(R.id.btnAddGroup);
        btnAddGroup.setOnClickListener(this);
    }

    private void loadData() {
        // A new task object each time, since an AsyncTask instance can be executed only once.
        // Every resume therefore sends a new request.
        new CircleDetailTask().execute();
    }

    private class CircleDetailTask extends AsyncTask<Void, Void, CircleIntroductionEntity> {
        /**
         * Written only in doInBackground when the API throws. onPostExecute reads it afterwards on
         * the main thread.
         */
        private String errorMessage;

        @Override
        protected CircleIntroductionEntity doInBackground(Void... params) {
            CircleIntroductionEntity circle = null;
            try {
                // Runs off the main thread. When ApiException is thrown, circle stays null and
                // only errorMessage carries the failure.
                circle = CircleApi.getInstance(context).getCircleDetailByCircleId(circleId);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return circle;
        }

        @Override
        protected void onPostExecute(CircleIntroductionEntity circleRootEntity) {
            super.onPostExecute(circleRootEntity);

            // A non-empty error message is shown; otherwise a loaded entity is stored and shown,
            // and a failure without message or entity leaves the screen as it was.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else if (circleRootEntity != null) {
                circleIntroductionEntity = circleRootEntity;
                initData();
                // Only the creator sees the right top button. Its listener is this activity, whose
                // onClick opens the create/modify screen for it.
                if (circleIntroductionEntity.getCurrentUserIsCreator()) {
                    titleView.setImgBtnVisibleRight(true);
                    titleView.setImgBtnOnclickListenerRight(CircleIntroductionActivity.this);
                } else {
                    titleView.setImgBtnVisibleRight(false);
                }
            }
        }
    }

    /**
     * Copies the loaded entity into the views. It is called after each load and after each local
     * change of the join status, so the button always follows circleIntroductionEntity.
     */
    private void initData() {
        // 加载相应的圈子logo
        ImageLoaderTools.getInstance(context).showWebCornerImg(circleIntroductionEntity.getIcon(),
                R.drawable.default_picture, R.drawable.default_picture, 200, 30, imgGroupLogo);

        textGroupName.setText(circleIntroductionEntity.getName());
        // Concatenating with an empty string turns the count into text. If the count is an int,
        // passing it directly would pick the setText(int resId) overload.
        textGroupSize.setText("" + circleIntroductionEntity.getUserCount());
        textGroupSubInfo.setText(circleIntroductionEntity.getSummary());
        // Shows only the first description entry's value, so the description list must hold at
        // least one entry.
        textGroupInfo.setText(circleIntroductionEntity.getDescription().get(0).getValue());

        // Not joined shows the button as the layout has it. Joined, with or without a shortcut,
        // hides the button. Waiting for approval greys the button and makes it not clickable.
        // Other values leave the button as it is.
        switch (circleIntroductionEntity.getCurrentUserIsJoin()) {
            case CircleItemEntity.CircleJoinStatus.DID_NOT_JOIN:// 未加入
                btnAddGroup.setBackgroundResource(R.drawable.base_blue_btn);
                btnAddGroup.setText("加入圈子");
                btnAddGroup.setClickable(true);
                btnAddGroup.setVisibility(View.VISIBLE);
                break;
            case CircleItemEntity.CircleJoinStatus.JOINED_NO_SHORTCUTS:
            case CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS:
                btnAddGroup.setBackgroundResource(R.color.grey_400);
                btnAddGroup.setText("已加入");
                btnAddGroup.setClickable(false);
                // GONE removes the button from the layout, so it takes no space at all.
                btnAddGroup.setVisibility(View.GONE);
                break;
            case CircleItemEntity.CircleJoinStatus.REQUEST_WAIT:
                btnAddGroup.setBackgroundResource(R.color.grey_400);
                btnAddGroup.setText("等待审核");
                // Visibility is not touched here, so the button keeps whatever visibility it had
                // before.
                btnAddGroup.setClickable(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The top bar's left and right buttons and the join button all use this activity as their
        // listener, so all three arrive here.
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                goBack();
                break;
            case R.id.btnAddGroup:
                joinCircle();
                break;
            case R.id.imgBtnRight:
                if (circleIntroductionEntity != null) {
                    // A nonzero parentId marks a circle that belongs to a larger one. This flag
                    // and the description list are passed to the modify screen.
                    boolean existParent = circleIntroductionEntity.getParentId() != 0;
                    UITools.jumpCircleCreateAndModifyActivity(context, circleId, true, existParent,
                            circleIntroductionEntity.getDescription());
                }
            default:
                break;
        }
    }

    /**
     * Does nothing until an entity is loaded, or when the join rule text is empty. A circle with a
     * parent first needs the parent's membership confirmed.
     */
    private void joinCircle() {
        // 先加入大圈，再加入小圈
        if (circleIntroductionEntity != null && !TextUtils.isEmpty(circleIntroductionEntity.getJoinRule())) {
            // 0 means the circle has no parent.
            long parentId = circleIntroductionEntity.getParentId();
            if (parentId != 0) {
                // The membership check runs in an AsyncTask and continues in its onPostExecute on
                // the main thread.
                new MakeSureParentCircleIsJoinedTask(parentId).execute();
            } else {
                doJoin();
            }
        }
    }

    private class MakeSureParentCircleIsJoinedTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The circle whose membership is checked. It is also the id opened if the user agrees to
         * view the parent.
         */
        private final long parentId;

        public MakeSureParentCircleIsJoinedTask(long parentId) {
            this.parentId = parentId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return CircleTools.isJoined(getApplicationContext(), parentId);
        }

        @Override
        protected void onPostExecute(Boolean isJoined) {
            // If the parent is joined, the join goes ahead for this circle. Otherwise the user is
            // asked to open the parent's introduction instead.
            if (isJoined) {
                doJoin();
            } else {
                //请求加入父群组，并且跳到父群组的介绍界面
                confirmJoinParentCircle(parentId);
            }
        }
    }

    private void doJoin() {
        // Enum valueOf needs the rule text to match a constant name exactly, and throws
        // IllegalArgumentException otherwise. A rule with no case below does nothing.
        switch (CircleItemEntity.JoinRule.valueOf(circleIntroductionEntity.getJoinRule())) {
            //直接加入
            case UNRESERVED:
                // The message and password arguments are both empty for a direct join.
                new AddCircleTask().execute("", "");
                break;
            //需要验证
            case CONFIRM:
                // The dialog gets the current user's name. The string handed to onPositiveClick
                // becomes the join message.
                DialogConfirmFragment.
                        newInstance(MyApplication.getUserEntity().getName(),
                                new DialogButtonClickCallBack<String>() {
                                    @Override
                                    public void onPositiveClick(String msg) {
                                        // The dialog's text goes in as the message, with an empty
                                        // password.
                                        new AddCircleTask().execute(msg, "");
                                    }

                                    @Override
                                    public void onNegativeClick(String msg) {
                                    }
                                })
                        .show(getSupportFragmentManager(), "DialogConfirmFragment");
                break;
            //口令验证
            case PASSWORD:
                // This dialog is given only the circle id. The activity's own update happens in
                // onPositiveClick below.
                DialogPasswordFragment.
                        newInstance(circleId,
                                new DialogButtonClickCallBack<String>() {
                                    @Override
                                    public void onPositiveClick(String msg) {
                                        // No AddCircleTask for this rule: on confirm, the activity
                                        // broadcasts the change and marks the user as joined
                                        // (JOINED_SHORTCUTS) locally.
                                        CircleTools.sendCircleChangeBroadcast(context);
                                        circleIntroductionEntity.setCurrentUserIsJoin(CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS);
                                        // Redrawing with the joined status hides the join button.
                                        initData();
                                    }

                                    @Override
                                    public void onNegativeClick(String msg) {
                                    }
                                })
                        .show(getSupportFragmentManager(), "DialogPasswordFragment");
                break;
        }
    }

    private class AddCircleTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays null when the join call succeeds; onPostExecute treats null as success.
         */
        private String errorMessage;

        @Override
        protected Void doInBackground(String... params) {
            try {
                // params[0] is the message and params[1] the password. doJoin always passes both,
                // either empty or from the dialog.
                CircleApi.getInstance(context).joinCircle(circleId, params[0], params[1]);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After a failure the join status is left unchanged, so the button keeps its state.
            if (errorMessage != null) {
                ToastMsg.show(context, errorMessage);
            } else {
                // CONFIRM only files a request, so the status becomes REQUEST_WAIT and no change
                // broadcast is sent. Other rules join at once, so it becomes JOINED_SHORTCUTS.
                if (CircleItemEntity.JoinRule.valueOf(circleIntroductionEntity.getJoinRule()) ==
                        CircleItemEntity.JoinRule.CONFIRM) {
                    ToastMsg.show(context, "已发送申请！");
                    circleIntroductionEntity.setCurrentUserIsJoin(CircleItemEntity.CircleJoinStatus.REQUEST_WAIT);
                } else {
                    ToastMsg.show(context, "添加成功！");
                    CircleTools.sendCircleChangeBroadcast(context);
                    circleIntroductionEntity.setCurrentUserIsJoin(CircleItemEntity.CircleJoinStatus.JOINED_SHORTCUTS);
                }
                // Redraws the button for the new status. REQUEST_WAIT greys it and makes it
                // unclickable; a joined status hides it.
                initData();
            }
        }
    }

    /**
     * An earlier dialog with the same tag is removed in the same transaction, so repeated clicks
     * do not stack dialogs. The transaction goes on the back stack, and show(ft, tag) commits it.
     */
    private void confirmJoinParentCircle(final long parentId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("confirmJoinParentCircle");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogMessageFragment.newInstance("跳转提示", "你需要首先加入该圈子所属的大圈，是否去查看大圈的资料",
                new DialogButtonClickCallBack<String>() {
                    @Override
                    public void onPositiveClick(String msg) {
                        // Opens a fresh introduction screen for the parent under the same
                        // "circleId" extra. finish() is called here instead of goBack, so no
                        // result extras are set.
                        Intent intent = new Intent(CircleIntroductionActivity.this, CircleIntroductionActivity.class);
                        intent.putExtra("circleId", parentId);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onNegativeClick(String msg) {
                    }
                }).show(ft, "confirmJoinParentCircle");
    }
}
