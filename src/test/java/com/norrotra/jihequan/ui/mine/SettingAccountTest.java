/*
 * Covers the two account actions on the settings screen. Logout is confirmed in a dialog; the
 * started AccountService intent is then run by the test itself. Afterwards the cached and stored
 * user must be gone, login must be shown in a cleared task, and a fresh WelcomeActivity must lead
 * to login. For the password change, a wrong old password is refused, the right one saves the new
 * password, and logging in with it works.
 */
package com.norrotra.jihequan.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.service.AccountService;
import com.norrotra.jihequan.ui.account.LoginActivity;
import com.norrotra.jihequan.ui.main.WelcomeActivity;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs of the settings screen: log out and change password. */
public class SettingAccountTest extends AppTestBase {

    @Test
    public void logoutClearsTheUserAndShowsLoginInANewTask() throws Exception {
        logIn("13900000004", "要走的人", "secret4");
        // The settings screen is built straight from its class instead of through the Mine tab;
        // only the logged-in user is needed.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.btnLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Robolectric only records started services, so the test takes the recorded intent and
        // runs the IntentService's handleIntent itself.
        waitFor(() -> shadowOf(setting).peekNextStartedService() != null);
        Intent service = shadowOf(setting).getNextStartedService();
        Robolectric.buildIntentService(AccountService.class, service).create().handleIntent();
        waitFor(() -> MyApplication.getUserEntity() == null);
        // Besides the in-memory user, the saved copy in shared preferences must be cleared too.
        assertNull(SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).getUserEntity());
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The bit test checks that the login screen replaces the old task rather than stacking on
        // it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // With no saved user left, a newly started WelcomeActivity has to move on to
        // LoginActivity.
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void changedPasswordIsCachedAndTheOldOneRefused() throws Exception {
        logIn("13900000005", "改密码", "secret5");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.viewModifyPassword);
        ModifyPasswordActivity modify = next(setting, ModifyPasswordActivity.class);
        // Both new-password fields match, so only the old password can cause the refusal.
        type(modify, R.id.editOldPsd, "wrong55");
        type(modify, R.id.editNewPsd, "secret6");
        type(modify, R.id.editNewConfirmPsd, "secret6");
        click(modify, R.id.textRight);
        waitForToast("原密码错误");
        // The new-password fields keep what was typed, so only the old password is corrected.
        type(modify, R.id.editOldPsd, "secret5");
        click(modify, R.id.textRight);
        waitForToast("修改成功");
        assertEquals("secret6", SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication())
                .getUserEntity().getPassword());
        // Logging in with the new password must succeed.
        logInAs("13900000005", "secret6");
    }
}
