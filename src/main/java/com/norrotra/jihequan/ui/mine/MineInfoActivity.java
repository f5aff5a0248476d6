/*
 * Lets the user view profile fields and replace the avatar. The avatar change is a chain of
 * activity results. The dialog starts either the camera, writing to a new file whose path is kept
 * in takePicTargetUrl, or the picture picker. Either result goes to jumpCutImage, which starts a
 * square crop into another new file kept in cutTargetPic, and the crop result hands that file to
 * ModifyAvatarTask for upload. The two path fields carry state between these separate callbacks,
 * and initData redraws the fields from MyApplication on every resume and after a successful
 * upload.
 */
package com.norrotra.jihequan.ui.mine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.http.api.UserApi;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.gallery.GalleryPicEntity;
import com.norrotra.jihequan.ui.main.QrCodeActivity;
import com.norrotra.jihequan.utils.StorageDirectory;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomItemView;
import com.norrotra.jihequan.widget.TopBar;
import com.norrotra.jihequan.widget.dialog.DialogUtil;

import java.io.File;

public class MineInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the three steps of the avatar chain are consecutive: 122 for the camera,
     * 123 for the picker and 124 for the crop. onActivityResult tells the results apart by these
     * values.
     */
    private static final int CODE_TAKE_PIC = 122;
    private static final int CODE_SELECT_PIC = CODE_TAKE_PIC + 1;
    private static final int CODE_CUT_PIC = CODE_SELECT_PIC + 1;
    /**
     * Extra key under which the picker returns the chosen GalleryPicEntity; the same key is passed
     * when starting the picker and when reading its result.
     */
    private static final String KEY_SELECT_PIC = "selectPic";
    private CustomItemView viewNickName;
    private CustomItemView viewSex;
    private CustomItemView viewTel;
    private TextView textSignature;
    private ImageView imgAvatar;
    
    
    /**
     * Plain file path of the camera output or the picked image, with any file scheme prefix
     * removed so it can be opened with File.
     */
    private String takePicTargetUrl = null;

    /**
     * Crop output URI string, set just before the crop starts and read when its result arrives.
     */
    private String cutTargetPic = null;
    
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        initView();
    }

    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);
        topBar.setImgBtnOnclickListenerRight(this);
        findViewById(R.id.viewSignature).setOnClickListener(this);
        findViewById(R.id.viewAvatar).setOnClickListener(this);
        viewNickName = (CustomItemView) findViewById(R.id.viewNickName);
        viewSex = (CustomItemView) findViewById(R.id.viewSex);
        viewTel = (CustomItemView) findViewById(R.id.viewTel);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        textSignature = (TextView) findViewById(R.id.textSignature);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        UserEntity user = MyApplication.getUserEntity();
        viewNickName.setRightText(user.getName());
        viewSex.setRightText(user.getSex());
        viewTel.setRightText(user.getPhone());
        textSignature.setText(user.getSignature());
        ImageLoaderTools.getInstance(context).showWebRoundImg(
                user.getAvatar(), R.drawable.default_avatar,
                R.drawable.default_avatar, 200, imgAvatar);
    }
    
    private void showSelectPicDialog() {
        UITools.showSelectDialog(context, "更改头像", new CharSequence[] { "拍照", "从图库选择" },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            Uri uri = StorageDirectory.getNewImageUrl();
                            // If no new image location is available, no camera is started and the
                            // choice does nothing.
                            if (uri != null) {
                                takePicTargetUrl = uri.toString();
                                if (takePicTargetUrl.startsWith("file")) {
                                    takePicTargetUrl = takePicTargetUrl.substring(7);
                                }
                                UITools.jumpCameraTakePic(
                                        MineInfoActivity.this, CODE_TAKE_PIC, uri);
                            }

                            break;

                        case 1:
                            UITools.jumpSelectSinglePic(MineInfoActivity.this,
                                    CODE_SELECT_PIC, KEY_SELECT_PIC);
                            break;

                        default:
                            break;
                        }
                    }
                });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the stored paths stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case CODE_TAKE_PIC:
                if (takePicTargetUrl != null) {
                    jumpCutImage(takePicTargetUrl);
                }
                break;
            case CODE_SELECT_PIC:
                if (data != null) {
                    GalleryPicEntity selectedSinglePic = (GalleryPicEntity) data
                            .getSerializableExtra(KEY_SELECT_PIC);
                    // The picked path replaces takePicTargetUrl, so the crop uses whichever source
                    // produced the latest result.
                    takePicTargetUrl = selectedSinglePic.imagePath;
                    if (takePicTargetUrl != null) {
                        if (takePicTargetUrl.startsWith("file")) {
                            takePicTargetUrl = takePicTargetUrl.substring(7);
                        }
                        jumpCutImage(takePicTargetUrl);
                    }
                }
                break;

            case CODE_CUT_PIC:
                if (cutTargetPic != null) {
                    if (cutTargetPic.startsWith("file")) {
                        cutTargetPic = cutTargetPic.substring(7);
                    }
                    // The upload starts only when the crop actually wrote its output file;
                    // otherwise a short toast is shown.
                    File file = new File(cutTargetPic);
                    if (file.exists()) {
                       modifyAvatar(cutTargetPic);
                    } else {
                        Toast.makeText(context, "file not exists.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Starts the platform crop action on an existing file, asking for a 1:1 region scaled to 200
     * by 200 and saved as JPEG to a fresh location. cutTargetPic is set before
     * startActivityForResult because the result arrives in a later callback that reads it. If the
     * source file is missing a toast is shown, and if no new location is available nothing is
     * started.
     */
    private void jumpCutImage(String url) {
        File file = new File(url);
        if (file.exists()) {
            Uri targetUri = StorageDirectory.getNewImageUrl();
            if (targetUri != null) {
                cutTargetPic = targetUri.toString();
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("output", targetUri);
                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX,outputY 是剪裁图片的宽高
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                intent.putExtra("scale", true);
                // return-data 为 false 时，剪裁后的图片保存在 output 指定的路径中
                intent.putExtra("return-data", false);
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(intent, CODE_CUT_PIC);

            }

        } else {
            Toast.makeText(context, "file not exists.", Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    private void modifyAvatar(String avatar) {
        // An empty path starts no upload.
        if(!TextUtils.isEmpty(avatar)) {
            new ModifyAvatarTask().execute(avatar);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBtnLeft:
            finish();
            break;
        case R.id.viewAvatar:
            showSelectPicDialog();
            break;
        case R.id.viewNickName:
            startActivityForResult(new Intent(this, ModifyNicknameActivity.class), 0);
            break;
        case R.id.viewSex:
            startActivityForResult(new Intent(this, ModifySexActivity.class), 2);
            break;
        case R.id.viewSignature:
            startActivityForResult(new Intent(this, ModifySignatureActivity.class), 1);
            break; 
        case R.id.imgBtnRight:
            startActivity(new Intent(this, QrCodeActivity.class));
            break;
        }
    }
    
    /**
     * Uploads the avatar file off the main thread while a loading dialog is shown. An ApiException
     * is caught and its message kept in errorMessage. onPostExecute then uses that message on the
     * main thread to choose between the error toast and the success path.
     */
    private class ModifyAvatarTask extends AsyncTask<String, Void, Void> {

        private String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadingDialog(context, "正在上传头像……");
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                UserApi.getInstance(context).modifyAvatar(params[0]);            
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogUtil.dismissLoadingDialog();
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastMsg.show(context, errorMessage);
            } else {
                ToastMsg.show(context, "修改成功");
                // Redraws the screen from the user held in MyApplication so the new avatar can
                // appear.
                initData();
            }
        }
    }
    
    
}
