/*
 * Settings screen. It fills the push and personal-data checkboxes from the cached user entity,
 * sends later toggles to UserApi in separate AsyncTasks, and routes rows to the feedback, about
 * and password screens. The two version rows run a check that compares the server's version code
 * with the installed one. Logout asks for confirmation in a dialog, then sends a logout action to
 * AccountService, opens LoginActivity in a cleared task and closes this screen. The isFirstIn
 * flags, set by initCheckBoxStatus, decide whether a checkbox callback sends a request.
 */
package com.norrotra.jihequan.ui.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.ApiException;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.http.api.UserApi;
import com.norrotra.jihequan.model.AppVersionEntity;
import com.norrotra.jihequan.service.AccountService;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.account.LoginActivity;
import com.norrotra.jihequan.ui.settings.AboutActivity;
import com.norrotra.jihequan.ui.settings.FeedBackActivity;
import com.norrotra.jihequan.utils.ToastMsg;
import com.norrotra.jihequan.widget.CustomItemView;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox checkboxSystemPush;
    private CheckBox checkboxPersonData;

    /**
     * True means the next onCheckedChanged for that box comes from initCheckBoxStatus and must not
     * send a request. Each flag is cleared after the first callback for its box.
     */
    private boolean isFirstInSystemPush = true;
    private boolean isFirstInPersonData = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // Must follow initView, because the checkboxes and their listeners are set up there and
        // setChecked can already trigger onCheckedChanged.
        initCheckBoxStatus();
    }

    private void initCheckBoxStatus() {
        // The flag is true only when the stored value is false. In that case setChecked(false)
        // calls the listener only if the box was checked in the layout, and that callback is then
        // skipped. When the stored value is true, the flag is false from the start.
        isFirstInSystemPush = !MyApplication.getUserEntity().getReceiveSysPush();
        isFirstInPersonData = !MyApplication.getUserEntity().getOpenInfo();

        checkboxSystemPush.setChecked(MyApplication.getUserEntity().getReceiveSysPush());
        checkboxPersonData.setChecked(MyApplication.getUserEntity().getOpenInfo());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnLeft:
                finish();
                break;
            case R.id.btnLogout:
                // Activity.showDialog calls onCreateDialog the first time this id is used and
                // reuses that dialog afterwards.
                showDialog(R.id.btnLogout);
                break;
            case R.id.viewOpinion:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.viewAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.viewModifyPassword:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.viewSoftware:
            // Both rows start the same version check.
            case R.id.viewSoftwareVersions:
                new VersionTask().execute();
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        TopBar topBar = (TopBar) findViewById(R.id.topBar);
        topBar.setImgBtnOnclickListenerLeft(this);

        checkboxSystemPush = (CheckBox) findViewById(R.id.checkboxSystemPush);
        checkboxSystemPush.setOnCheckedChangeListener(this);
        // This box is hidden from the user. Its checked state is still passed to each
        // PersonDataTask, which reads only the personal-data flag.
        checkboxSystemPush.setVisibility(View.GONE);

        checkboxPersonData = (CheckBox) findViewById(R.id.checkboxPersonData);
        checkboxPersonData.setOnCheckedChangeListener(this);

        findViewById(R.id.btnLogout).setOnClickListener(this);
        findViewById(R.id.viewOpinion).setOnClickListener(this);
        findViewById(R.id.viewSoftware).setOnClickListener(this);
        findViewById(R.id.viewAbout).setOnClickListener(this);
        findViewById(R.id.viewModifyPassword).setOnClickListener(this);
        CustomItemView viewSoftwareVersions = (CustomItemView) findViewById(R.id.viewSoftwareVersions);
        viewSoftwareVersions.setOnClickListener(this);
        // getVersion returns null when the package lookup fails.
        viewSoftwareVersions.setRightText("V " + getVersion());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not checked, so every dialog this activity creates is the logout confirmation.
        return new AlertDialog.Builder(this).
                setMessage("是否退出登陆?").
                setTitle("退出登陆").
                setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 通知账号服务退出登录
                        Intent serviceIntent = new Intent(SettingActivity.this, AccountService.class);
                        // The logout request goes to AccountService before LoginActivity opens.
                        serviceIntent.setAction("com.norrotra.jihequan.logout");
                        startService(serviceIntent);
                        // 跳转到LoginActivity, in a new task so that Back does not reach the old main screen
                        startActivity(new Intent(SettingActivity.this, LoginActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                }).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkboxSystemPush:
                // Skips the request for the callback raised during setup. Later toggles pass both
                // current states, and SystemPushTask uses only the first.
                if (!isFirstInSystemPush)
                    new SystemPushTask().execute(checkboxSystemPush.isChecked(), checkboxPersonData.isChecked());
                isFirstInSystemPush = false;
                break;
            case R.id.checkboxPersonData:
                // Same pattern; PersonDataTask reads the second value.
                if (!isFirstInPersonData)
                    new PersonDataTask().execute(checkboxSystemPush.isChecked(), checkboxPersonData.isChecked());
                isFirstInPersonData = false;
                break;
        }
    }

    /**
     * 获取应用的版本名称
     *
     * @return 当前应用的版本名称
     */
    private String getVersion() {

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

            // versionName comes from the package info; any exception falls through to the null
            // return below.
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 检查更新: compares the server's latest version with the installed one
     */
    private class VersionTask extends AsyncTask<Void, Void, AppVersionEntity> {

        @Override
        protected AppVersionEntity doInBackground(Void... params) {
            // A null result is reported as a failed check in onPostExecute.
            return UserApi.getInstance(SettingActivity.this).getLatestVersion();
        }

        @Override
        protected void onPostExecute(AppVersionEntity version) {
            // Stays 0 if the package lookup fails, so any server version code above 0 then counts
            // as newer.
            int installed = 0;
            try {
                installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (version == null) {
                ToastMsg.show(context, "检查更新失败");
            } else if (version.getVersionCode() > installed) {
                ToastMsg.show(context, "发现新版本 V " + version.getVersionName());
            } else {
                ToastMsg.show(context, "已是最新版本");
            }
        }
    }

    private class SystemPushTask extends AsyncTask<Boolean, Void, Void> {

        private String errorMessage;

        @Override
        protected Void doInBackground(Boolean... params) {
            // Index 0 is the push state, the first execute argument.
            boolean systemPushStatus = params[0];
            try {
                UserApi.getInstance(SettingActivity.this).modifySystemPush(systemPushStatus);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // errorMessage is null when nothing was thrown; any empty value counts as success.
            if (!TextUtils.isEmpty(errorMessage)) ToastMsg.show(context, errorMessage);
            else ToastMsg.show(context, "修改成功");
        }
    }

    private class PersonDataTask extends AsyncTask<Boolean, Void, Void> {

        private String errorMessage;

        @Override
        protected Void doInBackground(Boolean... params) {
            // Index 1 is the personal-data state; index 0, the push state, is passed but not read.
            boolean personDataStatus = params[1];
            try {
                UserApi.getInstance(SettingActivity.this).modifyPersonDataStatus(personDataStatus);
            } catch (ApiException e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!TextUtils.isEmpty(errorMessage)) ToastMsg.show(context, errorMessage);
            else ToastMsg.show(context, "修改成功");
        }
    }
}
