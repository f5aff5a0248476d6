/*
 * Exercises the settings screen opened from the Mine tab. One test flips the personal-info switch
 * off and back on, checking the cached user each time and that a reopened screen shows the saved
 * state without re-sending it, then opens feedback. The other checks the version row before and
 * after the server publishes a newer version.
 */
package com.norrotra.jihequan.ui.mine;

import android.widget.CheckBox;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.ui.settings.FeedBackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends AppTestBase {

    private MainActivity main;

    /** Opens the settings from the Mine tab. */
    private SettingActivity openSettings() throws Exception {
        // main must already show the Mine tab, which showMineTab sets up.
        click(main, R.id.viewSettings);
        return next(main, SettingActivity.class);
    }

    private void showMineTab() throws Exception {
        main = logIn("13800000031", "小设", "secret31");
        click(main, R.id.radioMine);
        waitFor(() -> main.findViewById(R.id.viewSettings) != null);
    }

    @Test
    public void profileSwitchKeepsItsStateAndFeedbackRowOpens() throws Exception {
        showMineTab();
        SettingActivity settings = openSettings();
        CheckBox open = (CheckBox) settings.findViewById(R.id.checkboxPersonData);
        // A new user starts with personal info open.
        assertTrue(open.isChecked());
        open.performClick();
        waitForToast("修改成功");
        assertFalse(MyApplication.getUserEntity().getOpenInfo());
        // Clearing the toasts means the check further down sees only toasts raised by the reopened
        // screen.
        ShadowToast.reset();
        settings = openSettings();
        open = (CheckBox) settings.findViewById(R.id.checkboxPersonData);
        // The reopened screen takes its state from the saved user. Setting the box to that state
        // must not send a change, so no toast may appear.
        assertFalse(open.isChecked());
        waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());
        open.performClick();
        waitForToast("修改成功");
        assertTrue(MyApplication.getUserEntity().getOpenInfo());
        click(settings, R.id.viewOpinion);
        next(settings, FeedBackActivity.class);
    }

    @Test
    public void versionRowSaysWhetherServerHasNewer() throws Exception {
        showMineTab();
        SettingActivity settings = openSettings();
        click(settings, R.id.viewSoftwareVersions);
        waitForToast("已是最新版本");
        // After the test server publishes version "1.1", the same row has to report it as newer.
        server.publishVersion(2, "1.1");
        click(settings, R.id.viewSoftwareVersions);
        waitForToast("发现新版本 V 1.1");
    }
}
