/*
 * Covers the start screen's three paths. With no saved user it goes to login. With a saved user it
 * logs in again and opens the main screen. With the server stopped it shows the network error
 * toast and goes to login.
 */
package com.norrotra.jihequan.ui.main;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.model.UserEntity;
import com.norrotra.jihequan.ui.account.LoginActivity;
import com.norrotra.jihequan.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class WelcomeActivityTest extends AppTestBase {

    @Test
    public void withoutUserGoesToLogin() throws Exception {
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
    }

    @Test
    public void cachedUserLogsInAgain() throws Exception {
        UserEntity user = registerUser("13800000001", "小明", "secret1");
        // Saving the user to preferences is what lets the start screen log in again without the
        // login page.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).saveUserEntity(user);
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
        // After the relaunch, the application's current user is the saved one.
        assertEquals("小明", MyApplication.getUserEntity().getName());
    }

    @Test
    public void serverDownToastsAndGoesToLogin() throws Exception {
        server.stop();
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.error_99999));
    }
}
