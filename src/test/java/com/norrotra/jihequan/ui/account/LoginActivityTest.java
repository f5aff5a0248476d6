/*
 * Checks the login screen against the stub server for a right, a wrong and an empty password.
 */
package com.norrotra.jihequan.ui.account;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.app.MyApplication;
import com.norrotra.jihequan.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Only starts the login; the reply arrives later, so callers wait for its toast or next
     * screen.
     */
    private LoginActivity loginWith(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhoneNum, phone);
        type(login, R.id.editPassword, password);
        click(login, R.id.btnLogin);
        return login;
    }

    @Test
    public void rightPasswordOpensMain() throws Exception {
        registerUser("13800000002", "小红", "secret2");
        next(loginWith("13800000002", "secret2"), MainActivity.class);
        // The application's current user keeps the password typed on the screen.
        assertEquals("secret2", MyApplication.getUserEntity().getPassword());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        registerUser("13800000003", "小刚", "secret3");
        LoginActivity login = loginWith("13800000003", "wrong");
        waitForToast("用户名或密码错误");
        // A null next activity shows the screen stayed put.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordRefusedBeforeAnyCall() throws Exception {
        // With the server stopped any request would fail, so the toast can only come from the
        // screen's own check before calling.
        server.stop();
        LoginActivity login = loginWith("13800000004", "");
        waitForToast("密码不能为空");
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
