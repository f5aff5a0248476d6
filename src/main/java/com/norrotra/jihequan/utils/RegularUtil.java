package com.norrotra.jihequan.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks. The forms taking a Context toast the reason of a refusal themselves, so their
 * callers show nothing more.
 */
public class RegularUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern BLANKS = Pattern.compile("\\s+");
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 16;
    private static final int NICKNAME_MAX = 16;

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastMsg.show(context, "手机号不能为空");
            return false;
        }
        if (!isPhone(phone)) {
            ToastMsg.show(context, "请输入正确的手机号码");
            return false;
        }
        return true;
    }

    /**
     * True, with a toast, when text is null or empty.
     */
    public static boolean isEmpty(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            ToastMsg.show(context, "输入内容不能为空");
            return true;
        }
        return false;
    }

    /**
     * True when password has 6 to 16 characters, none of them blank, and confirm repeats it.
     */
    public static boolean checkPassword(Context context, String password, String confirm) {
        if (TextUtils.isEmpty(password)) {
            ToastMsg.show(context, "密码不能为空");
            return false;
        }
        if (password.length() < PASSWORD_MIN || password.length() > PASSWORD_MAX
                || BLANKS.matcher(password).find()) {
            ToastMsg.show(context, "密码应为6-16位，且不能含空格");
            return false;
        }
        if (!password.equals(confirm)) {
            ToastMsg.show(context, "两次输入的密码不一致");
            return false;
        }
        return true;
    }

    /**
     * True when nickname is neither empty nor longer than 16 characters.
     */
    public static boolean checkNickName(Context context, String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            ToastMsg.show(context, "昵称不能为空");
            return false;
        }
        if (nickname.length() > NICKNAME_MAX) {
            ToastMsg.show(context, "昵称不能超过16个字");
            return false;
        }
        return true;
    }

    /**
     * Trims the text and turns each run of blanks (spaces, tabs, line breaks) into one space.
     */
    public static String formatString(String text) {
        return text == null ? "" : BLANKS.matcher(text.trim()).replaceAll(" ");
    }
}
