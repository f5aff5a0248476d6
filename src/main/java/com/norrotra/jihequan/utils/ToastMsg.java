package com.norrotra.jihequan.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrotra.jihequan.R;

public class ToastMsg {
    public static void show(Context mContext, String errorMsg) {
        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
    }

    public static void showCorner(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // Shows the toast centered for the long duration.
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        // Swaps the background of the default toast view and keeps its text. Apps targeting
        // Android 11 or later get text toasts without a view; those show the plain text toast.
        if (toastLayout != null) {
            toastLayout.setBackgroundResource(R.drawable.shape_toast_bg);
            toast.setView(toastLayout);
        }
        toast.show();
    }

}
