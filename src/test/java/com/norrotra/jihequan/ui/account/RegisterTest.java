/*
 * Drives registration from the login screen against the stub server: the first step must refuse
 * mismatched passwords, and the last step must register with the issued code and refuse an empty
 * or wrong one.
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

public class RegisterTest extends AppTestBase {

    /**
     * Types a differing confirmation first to check the mismatch toast, then corrects it and
     * returns the code screen that follows.
     */
    private RegisterThirdActivity fillFirstStep(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.textRegister);
        RegisterFirstActivity first = next(login, RegisterFirstActivity.class);
        type(first, R.id.editPhoneNum, phone);
        type(first, R.id.editNickname, "阿花");
        type(first, R.id.editPassword, "secret9");
        type(first, R.id.editConfirmPassword, "secret8");
        click(first, R.id.btnNextStep);
        waitForToast("两次输入的密码不一致");
        type(first, R.id.editConfirmPassword, "secret9");
        click(first, R.id.btnNextStep);
        return next(first, RegisterThirdActivity.class);
    }

    @Test
    public void codeFromServerRegistersAndOpensMain() throws Exception {
        RegisterThirdActivity third = fillFirstStep("13900000001");
        type(third, R.id.editAuthcode, server.lastAuthCode("13900000001"));
        click(third, R.id.btnComplete);
        next(third, MainActivity.class);
        // The new account becomes the application's current user, with the first step's nickname
        // and phone.
        assertEquals("阿花", MyApplication.getUserEntity().getName());
        assertEquals("13900000001", MyApplication.getUserEntity().getPhone());
    }

    @Test
    public void emptyOrWrongCodeRefused() throws Exception {
        RegisterThirdActivity third = fillFirstStep("13900000002");
        // Tapping with the code field empty checks the refusal before any code is sent.
        click(third, R.id.btnComplete);
        waitForToast("验证码不能为空");
        // Takes a code sure to differ from the issued one: 000000, or 111111 if 000000 was issued.
        type(third, R.id.editAuthcode, "000000".equals(server.lastAuthCode("13900000002")) ? "111111" : "000000");
        click(third, R.id.btnComplete);
        waitForToast("验证码错误");
        assertNull(shadowOf(third).getNextStartedActivity());
    }
}
