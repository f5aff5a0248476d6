/*
 * Returns the default display's width and height in pixels, each read once through
 * MyApplication.mContext and kept in a static field. A stored 0 means not yet read, so once a
 * non-zero value is stored it is never refreshed, for example after rotation.
 */
package com.norrotra.jihequan.utils;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.norrotra.jihequan.app.MyApplication;

public class ScreenUtil {

    private static int width;
    private static int height;

    //获取屏幕宽度，首次获取后缓存
    public static int getScreenWidth() {
        if (width !=0) return width;
        WindowManager wm =  (WindowManager) MyApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();
        return width;
    }

    public static int getScreenHeight() {
        if (height!=0) return height;
        WindowManager wm =  (WindowManager) MyApplication.mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        height = display.getHeight();
        return height;
    }
}
