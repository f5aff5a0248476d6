/*
 * Runs the forgotten-password flow through the screens against the stub server: ask for a code,
 * type the one the server issued, set a new password, then check that the old password is refused
 * and the new one opens the main screen.
 */
package com.norrotra.jihequan.ui.account;

import com.norrotra.jihequan.AppTestBase;
import com.norrotra.jihequan.R;

import org.junit.Test;
import org.robolectric.Robolectric;


public class ForgetPasswordTest extends AppTestBase {

    @Test
    public void newPasswordLogsInAndOldOneNoLonger() throws Exception {
        registerUser("13900000003", "老王", "oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhoneNum, "13900000003");
        click(login, R.id.textForgetPsd);
        ForgetPasswordFirstActivity first = next(login, ForgetPasswordFirstActivity.class);
        click(first, R.id.textGetAuthcode);
        // The toast shows the code was issued, so lastAuthCode has one to read.
        waitForToast("发送成功");
        type(first, R.id.editAuthcode, server.lastAuthCode("13900000003"));
        click(first, R.id.btnNextStep);
        ForgetPasswordSecondActivity second = next(first, ForgetPasswordSecondActivity.class);
        type(second, R.id.editUserNewPsd, "newpass1");
        type(second, R.id.editUserRePsd, "newpass1");
        click(second, R.id.btnComplete);
        LoginActivity again = next(second, LoginActivity.class);

        type(again, R.id.editPhoneNum, "13900000003");
        type(again, R.id.editPassword, "oldpass1");
        click(again, R.id.btnLogin);
        // Waiting for the refusal keeps the second try from overlapping the first on the same
        // screen.
        waitForToast("用户名或密码错误");
        type(again, R.id.editPassword, "newpass1");
        click(again, R.id.btnLogin);
        next(again, com.norrotra.jihequan.ui.main.MainActivity.class);
    }
}
