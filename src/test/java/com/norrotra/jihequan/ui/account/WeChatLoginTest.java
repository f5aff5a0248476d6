/*
 * Tests WeChat login by feeding WeChat's reply straight into WXEntryActivity: an accepted code
 * must open the main screen with a named user, a cancelled one must leave the login screen in
 * place.
 */
package com.norrotra.jihequan.ui.account;

import android.content.Intent;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.ui.main.MainActivity;
import com.norrotra.jihequan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatLoginTest extends AppTestBase {

    /** Taps the WeChat entry, lets WeChat answer through WXEntryActivity, and comes back. */
    private LoginActivity answer(int errCode) {
        // The controller is kept to pause the login screen while the entry activity runs and
        // resume it after, as when the user goes to WeChat and back.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        click(controller.get(), R.id.btnWeixinLogin);
        controller.pause();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("wx_errcode", errCode).putExtra("wx_code", "wxcode-1").putExtra("wx_state", "jihequan"))
                .setup().get();
        // The entry activity must finish at once rather than stay on screen.
        assertTrue(entry.isFinishing());
        controller.resume();
        return controller.get();
    }

    @Test
    public void authorizedCodeLogsInAsWeChatUser() throws Exception {
        next(answer(BaseResp.ErrCode.ERR_OK), MainActivity.class);
        assertNotNull(MyApplication.getUserEntity().getName());
    }

    @Test
    public void cancelledStaysOnLogin() throws Exception {
        LoginActivity login = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        // The pause leaves time for any background call to end; the trivial wait then runs the
        // main looper once so its result is handled before the check.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
