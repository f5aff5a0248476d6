/*
 * Screen for creating a circle or editing an existing one, chosen by intent extras: a modify flag,
 * a small-circle flag and a circle id. In edit mode it prefills from the locally stored circle
 * plus the description list passed in the intent, and it locks the name. The icon goes through
 * several activity results: a camera shot or gallery pick is handed to the system crop action, and
 * only a finished crop sets the icon file used for upload. Join and create rules are edited on a
 * separate permissions screen and come back as enum names. Submit validates the fields, then a
 * background task calls the create or modify API, broadcasts a circle change and closes.
 */
package com.norrotra.jihequan.ui.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.CircleApi;
import com.norrotra.jihequan.model.CircleItemEntity;
import com.norrotra.jihequan.model.DataItemEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.gallery.GalleryPicEntity;
import com.norrotra.jihequan.utils.StorageDirectory;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 描述：创建或修改圈子
 */
public class CircleCreateAndModifyActivity extends BaseActivity implements View.OnClickListener {

    // KEY
    public static final String KEY_CIRCLE_ID = "circleId";
    /**
     * Extra key under which the gallery picker returns its chosen GalleryPicEntity. It is passed
     * to the picker and read back in onActivityResult.
     */
    private static final String KEY_SELECT_PIC = "selectPic";
    public static final String KEY_IS_MODIFY = "modifyCircle";
    public static final String KEY_CIRCLE_DESCRIPTION = "description";
    public static final String KEY_IS_SMALL = "isSmallCircle";

    // 请求码
    private static final int CODE_TAKE_PIC = 122;
    private static final int CODE_SELECT_PIC = 123;
    private static final int CODE_CUT_PIC = 124;
    /**
     * This result carries joinRule, joinPassword and, for a large circle, createRule as strings.
     */
    private static final int CODE_CHANGE_PERMISSIONS = 10000;

    // 组件变量
    private EditText editCircleName, editCircleSummary, editCircleDescription;
    private TopBar titleView;
    private ImageView imgCircle;

    // 逻辑变量
    private boolean isModify;
    private boolean isSmall;
    private long circleId;
    /**
     * In edit mode, the description entries from the intent. Only the first entry's value is shown
     * and edited.
     */
    private ArrayList<DataItemEntity> descriptions;
    private String takePicTargetUrl = null; // 拍照后的原始图片
    private String imgFilePath = null; // 剪裁后的图片
    private String cutPicTargetUrl = null; // 剪裁的输出位置，剪裁完成后才成为imgFilePath
    /**
     * Defaults for a new circle. Edit mode replaces them from the stored circle, and the
     * permissions screen can replace them again before submit.
     */
    private CircleItemEntity.JoinRule joinRule = CircleItemEntity.JoinRule.UNRESERVED;
    /**
     * Sent with both the create and the modify call, whatever the join rule is.
     */
    private String joinPassword = "";
    private CircleItemEntity.CreateRule createRule = CircleItemEntity.CreateRule.CREATOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);

        getIntentData();
        // initView must run before initData, because initData fills the views and, in edit mode,
        // overrides the title set in initView.
        initView();
        initData();
    }

    /**
     * 获取Intent带过来的数据
     */
    private void getIntentData() {
        circleId = getIntent().getLongExtra(KEY_CIRCLE_ID, 0);
        isModify = getIntent().getBooleanExtra(KEY_IS_MODIFY, false);
        isSmall = getIntent().getBooleanExtra(KEY_IS_SMALL, false);

        // The description list is read only for edits, so a new circle starts with the field
        // blank.
        if (isModify) {
            descriptions = (ArrayList<DataItemEntity>) getIntent().getSerializableExtra(KEY_CIRCLE_DESCRIPTION);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (isModify) {
            titleView.setTextStringCenter("修改圈子信息");
            // 加载本地的圈子信息
            CircleItemEntity circleItemEntity = CircleTools.loadCircleItemByCircleId(this, circleId);

            // Without a stored copy there is nothing to prefill, so the screen closes instead of
            // editing blank fields.
            if (circleItemEntity == null) {
                finish();
                return;
            }

            editCircleName.setText(circleItemEntity.getName());
            // The name is shown but locked, and ModifyCircleTask does not send a name.
            editCircleName.setEnabled(false);
            // Icon
            ImageLoaderTools.getInstance(context)
                    .showWebCornerImg(circleItemEntity.getIcon(), R.drawable.default_picture, R.drawable.default_picture, 200, 30, imgCircle);
            // Summary
            editCircleSummary.setText(circleItemEntity.getSummary());
            // Desc
            editCircleDescription.setText(descriptions.get(0).getValue());
            // JoinRule
            joinRule = CircleItemEntity.JoinRule.valueOf(circleItemEntity.getJoinRule());
            joinPassword = circleItemEntity.getJoinPassword();
            // CreateRule
            String[] rules = circleItemEntity.getCreateRule().split(",");
            // The stored create rule is a comma list that grows with each widened level, e.g.
            // "CREATOR,MANAGER,MEMBER", so the last entry is the widest level and restores
            // createRule. A plain "CREATOR" yields CREATOR. valueOf throws if that entry, or the
            // join rule above, is not an exact constant name.
            createRule = CircleItemEntity.CreateRule.valueOf(rules[rules.length - 1]);
        }
    }

    private void initView() {
        titleView = (TopBar) findViewById(R.id.topBar);
        titleView.setImgBtnOnclickListenerLeft(this);
        titleView.setTextOnclickListenerRight(this);

        // Zero means no circle id was passed, and any other id picks the second title. The id is
        // also passed unchanged to the create call. In edit mode initData replaces this title.
        if (circleId == 0) {
            titleView.setTextStringCenter("创建圈子");
        } else {
            titleView.setTextStringCenter("创建小圈子");
        }
        editCircleName = (EditText) findViewById(R.id.editCircleName);
        editCircleSummary = (EditText) findViewById(R.id.editCircleSummary);
        editCircleDescription = (EditText) findViewById(R.id.editCircleDescription);
        imgCircle = (ImageView) findViewById(R.id.imgCircle);
        imgCircle.setOnClickListener(this);

        findViewById(R.id.viewGroupPermissions).setOnClickListener(this);
    }

    /**
     * 返回时弹出确认放弃的对话框
     */
    @Override
    public void onBackPressed() {
        // Back goes through the same confirm dialog as the top-bar back button. onCreateDialog
        // ignores the id, so both ids build the same dialog.
        showDialog(R.id.btn_back);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity caches a dialog per id after its first creation, so the wording is fixed from
        // the flags at that moment. The flags are set only in getIntentData, so they do not change
        // afterwards.
        String dialogTitle;
        String dialogContent;
        if (isSmall) {
            if (isModify) {
                dialogTitle = "放弃修改";
                dialogContent = "是否放弃修改小圈？";
            } else {
                dialogTitle = "放弃创建";
                dialogContent = "是否放弃创建小圈？";
            }
        } else {
            if (isModify) {
                dialogTitle = "放弃修改";
                dialogContent = "是否放弃修改大圈？";
            } else {
                dialogTitle = "放弃创建";
                dialogContent = "是否放弃创建大圈？";
            }
        }
        return new AlertDialog.Builder(this).setMessage(dialogContent)
                .setTitle(dialogTitle)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        closeInput();
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * 关闭输入法.
     */
    public void closeInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token in this window works for hiding the keyboard; the summary
        // field's token is used.
        imm.hideSoftInputFromWindow(this.editCircleSummary.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                showDialog(R.id.imgBtnLeft);
                break;
            case R.id.imgCircle:
                // 选择头像
                showSelectPicDialog();
                break;
            case R.id.textRight:

                createCircle();
                break;
            case R.id.viewGroupPermissions: {
                Intent intent = new Intent(context, CirclePermissionsActivity.class);
                intent.putExtra("joinRule", joinRule.toString());
                intent.putExtra("joinPassword", joinPassword);
                // A small circle has no create rule, so it is neither sent to the permissions
                // screen nor read back from it.
                intent.putExtra("isSmall", isSmall);
                if (!isSmall) {
                    intent.putExtra("createRule", createRule.toString());
                }
                startActivityForResult(intent, CODE_CHANGE_PERMISSIONS);
            }
            break;
        }
    }

    private void createCircle() {
        String circleName = editCircleName.getText().toString().trim();
        String circleSummary = editCircleSummary.getText().toString().trim();
        String circleDescription = editCircleDescription.getText().toString().trim();

        // Edit mode checks only the summary, and it sends an empty icon path when no new icon was
        // cropped. Create mode also requires a name and a cropped icon, checked in that order so
        // the first missing field is reported.
        if (isModify) {
            if (TextUtils.isEmpty(circleSummary)) {
                ToastMsg.show(context, "请输入圈子简介");
                return;
            }

            DialogUtil.showLoadingDialog(context, "正在修改……");
            // Parameter order is icon path, summary, description, matching the params indices in
            // ModifyCircleTask.
            new ModifyCircleTask().execute(imgFilePath == null ? "" : imgFilePath, circleSummary, circleDescription);
        } else {
            if (TextUtils.isEmpty(circleName)) {
                ToastMsg.show(context, "请输入圈子名称");
            } else if (TextUtils.isEmpty(circleSummary)) {
                ToastMsg.show(context, "请输入圈子简介");
            } else if (TextUtils.isEmpty(imgFilePath)) {
                ToastMsg.show(context, "请添加一个圈子图标");
            } else {

                DialogUtil.showLoadingDialog(context, "正在创建……");
                // Parameter order is name, icon path, summary, description, matching params[0] to
                // params[3] in CreateCircleTask.
                new CreateCircleTask().execute(circleName, imgFilePath, circleSummary, circleDescription);
            }
        }
    }

    private class CreateCircleTask extends AsyncTask<String, Void, String> {

        private String errorMessage;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Builds the cumulative rule list: CREATOR for CREATOR, CREATOR,MANAGER for
                // MANAGER, and CREATOR,MANAGER,MEMBER for MEMBER. CREATOR matches no case and
                // keeps the single entry. initData reverses this by reading the last entry.
                String createRules = CircleItemEntity.CreateRule.CREATOR.toString();
                switch (createRule) {
                    case MANAGER:
                        createRules += "," + CircleItemEntity.CreateRule.MANAGER.toString();
                        break;
                    case MEMBER:
                        createRules += "," + CircleItemEntity.CreateRule.MANAGER.toString();
                        createRules += "," + CircleItemEntity.CreateRule.MEMBER.toString();
                        break;
                }
                // Success is judged later by errorMessage alone, and the returned string is not
                // read.
                return CircleApi.getInstance(context).createCircle(circleId, params[0], params[1], params[2], params[3], joinRule, joinPassword, createRules);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            DialogUtil.dismissLoadingDialog();

            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                ToastMsg.show(context, "创建成功！");
                // Announces the change through CircleTools before closing. No activity result is
                // set, unlike on the announcement create screen.
                CircleTools.sendCircleChangeBroadcast(context);
                finish();
            }
        }
    }

    private class ModifyCircleTask extends AsyncTask<String, Void, String> {

        private String errorMessage;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Builds the same cumulative rule list as CreateCircleTask, so a modify also
                // rewrites the create rule. For a small circle, createRule keeps the value it
                // already had: CREATOR by default, or the stored one in edit mode.
                String createRules = CircleItemEntity.CreateRule.CREATOR.toString();
                switch (createRule) {
                    case MANAGER:
                        createRules += "," + CircleItemEntity.CreateRule.MANAGER.toString();
                        break;
                    case MEMBER:
                        createRules += "," + CircleItemEntity.CreateRule.MANAGER.toString();
                        createRules += "," + CircleItemEntity.CreateRule.MEMBER.toString();
                        break;
                }
                // The name is not sent. params[0] is the new icon path, or an empty string when
                // the icon is unchanged.
                return CircleApi.getInstance(context).modifyCircle(circleId, params[0], params[1], params[2], joinRule, joinPassword, createRules);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            DialogUtil.dismissLoadingDialog();

            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                ToastMsg.show(context, "修改成功！");
                CircleTools.sendCircleChangeBroadcast(context);
                finish();
            }
        }
    }

    private void showSelectPicDialog() {
        String title = isModify ? "修改图标" : "选择图标";
        CharSequence[] items = {"拍照", "从图库选择"};

        UITools.showSelectDialog(context, title, items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //拍照
                        Uri saveUrl = StorageDirectory.getNewImageUrl();
                        // A null URL means no image file could be prepared, and then the camera is
                        // not opened.
                        if (saveUrl != null) {
                            takePicTargetUrl = saveUrl.toString();
                            if (takePicTargetUrl.startsWith("file")) {
                                takePicTargetUrl = takePicTargetUrl.substring(7);
                            }

                            UITools.jumpCameraTakePic(CircleCreateAndModifyActivity.this, CODE_TAKE_PIC, saveUrl);
                        }
                        break;
                    case 1:
                        // 选择本地图片
                        UITools.jumpSelectSinglePic(CircleCreateAndModifyActivity.this, CODE_SELECT_PIC, KEY_SELECT_PIC);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // The photo is read from the path saved before the camera was launched, not from
                // data.
                case CODE_TAKE_PIC: {
                    // 拍照
                    if (null != takePicTargetUrl) {
                        jumpCutImage(takePicTargetUrl);
                    }
                }
                break;
                case CODE_SELECT_PIC: {
                    // 选择图片
                    if (null != data) {
                        GalleryPicEntity selectPic = (GalleryPicEntity) data.getSerializableExtra(KEY_SELECT_PIC);

                        // The gallery path reuses takePicTargetUrl and goes through the same
                        // prefix strip and crop as a camera shot.
                        takePicTargetUrl = selectPic.imagePath;
                        if (null != takePicTargetUrl) {
                            if (takePicTargetUrl.startsWith("file")) {
                                takePicTargetUrl = takePicTargetUrl.substring(7);
                            }
                            jumpCutImage(takePicTargetUrl);
                        }
                    }
                }
                break;
                case CODE_CUT_PIC: {
                    // 裁剪图片结果
                    imgFilePath = cutPicTargetUrl;
                    if (null != imgFilePath) {

                        if (imgFilePath.startsWith("file")) {
                            imgFilePath = imgFilePath.substring(7);
                        }

                        // The crop output URI is stripped to a path and checked on disk. If the
                        // file is missing, the icon path is cleared, so create mode will ask for
                        // an icon again.
                        File file = new File(imgFilePath);
                        if (!file.exists()) {
                            Toast.makeText(context, "file not exists.", Toast.LENGTH_SHORT).show();
                            imgFilePath = null;
                            return;
                        }

                        // Picasso shows the cropped file as a preview, while the upload later uses
                        // imgFilePath.
                        Picasso.with(context).load(new File(imgFilePath))
                                .placeholder(R.drawable.default_picture)
                                .error(R.drawable.default_picture)
                                .into(imgCircle);
                    }

                }
                break;
                case CODE_CHANGE_PERMISSIONS: {
                    if (data != null) {
                        // valueOf requires the returned strings to be exact enum names. The
                        // password is replaced with whatever comes back.
                        joinRule = CircleItemEntity.JoinRule.valueOf(data.getStringExtra("joinRule"));
                        joinPassword = data.getStringExtra("joinPassword");
                        if (!isSmall) {
                            createRule = CircleItemEntity.CreateRule.valueOf(data.getStringExtra("createRule"));
                        }
                    }
                }
                break;
            }
        }
    }

    private void jumpCutImage(String url) {

        // Both camera and gallery paths arrive here as plain file paths. A missing file stops the
        // crop with a toast and leaves the icon unchanged.
        File file = new File(url);
        if (!file.exists()) {
            Toast.makeText(context, "file not exists.", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri cutUrl = StorageDirectory.getNewImageUrl();
        if (cutUrl != null) {
            // Holds the crop output as a URI string until a finished crop (CODE_CUT_PIC) turns it
            // into the icon's path; a cancelled crop keeps the icon as it was.
            cutPicTargetUrl = cutUrl.toString();

            // Uses the system crop intent with a square 1:1 frame scaled to 200x200, writing a
            // JPEG to cutUrl instead of returning bitmap data in the result.
            Intent intent = new Intent();
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("output", cutUrl);

            intent.putExtra("aspectX", 1); // 裁剪框比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 输出格式
            startActivityForResult(intent, CODE_CUT_PIC);
        }
    }
}
