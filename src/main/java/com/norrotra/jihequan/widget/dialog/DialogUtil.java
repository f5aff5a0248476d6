/*
 * Keeps a single loading dialog in a static field, so any code can show it with a message and
 * later close it without holding a reference of its own.
 */
package com.norrotra.jihequan.widget.dialog;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class DialogUtil {

    private static final String TAG = "DialogUtil";
    private static DialogLoadingFragment dialogLoadingFragment;  //加载弹出框

    /**
     * The context must be a FragmentActivity, since it is cast to reach the support fragment
     * manager. Each call replaces the stored reference, so dismissLoadingDialog closes only the
     * most recent dialog.
     */
    public static void showLoadingDialog(Context context, String msg) {
        dialogLoadingFragment = DialogLoadingFragment.newInstance(msg);
        dialogLoadingFragment.show(((FragmentActivity) context).getSupportFragmentManager(), TAG);
    }

    public static void dismissLoadingDialog() {
        if (dialogLoadingFragment != null) {
            dialogLoadingFragment.dismiss();
            // Clearing the field makes later calls do nothing until the next show.
            dialogLoadingFragment = null;
        }
    }

}
