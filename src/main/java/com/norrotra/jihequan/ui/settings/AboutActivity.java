/*
 * Shows the app name followed by " V " and the installed versionName in the version text view. The
 * top bar's left button closes the screen.
 */
package com.norrotra.jihequan.ui.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.widget.TopBar;

/**
 * 关于: the app's name and version
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TopBar) findViewById(R.id.topBar)).setImgBtnOnclickListenerLeft(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the package lookup throws, the version text keeps its layout value and only the stack
        // trace is printed.
        try {
            ((TextView) findViewById(R.id.textVersion)).setText(getString(R.string.app_name) + " V "
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
