/*
 * Shows a small centered dialog with two tappable rows and reports which row was tapped through a
 * string callback. A boolean flag switches both row labels between the circle wording and the
 * small-circle wording. newInstance stores the flag in the fragment arguments and the callback in
 * a field. onCreate reads the flag back before onCreateView uses it to pick the labels, and
 * onStart sizes the window once the dialog exists. Either tap requests dismissal first and then
 * calls the callback with a null payload.
 */
package com.norrotra.jihequan.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.utils.ScreenUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 选择圈子弹出框
 *
 */
public class DialogSelectFragment extends DialogFragment {

    /**
     * Held strongly: callers pass anonymous callbacks that nothing else keeps, which a GC would
     * drop, and the tap would then reach no one. Empty in a dialog the system recreated, whose
     * taps then only dismiss.
     */
    private AtomicReference<DialogButtonClickCallBack<String>> dialogButtonClickCallBack = new AtomicReference<>();

    private boolean isSmall;

    /**
     * Use this instead of the constructor: the flag goes into the arguments Bundle, so it is
     * restored with the fragment, while the callback lives only in this instance.
     */
    public static DialogSelectFragment newInstance(boolean isSmall, DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
        DialogSelectFragment dialogSelectFragment = new DialogSelectFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSmall", isSmall);
        dialogSelectFragment.setArguments(args);
        dialogSelectFragment.setDialogButtonClickCallBack(dialogButtonClickCallBack);
        return dialogSelectFragment;
    }

    private void setDialogButtonClickCallBack(DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
        // This replaces the default empty reference rather than setting it. The field itself is
        // never null; only get() may return null.
        this.dialogButtonClickCallBack = new AtomicReference<>(dialogButtonClickCallBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, which reads isSmall to choose the labels. The
        // arguments exist only if setArguments was called, as newInstance does, so a fragment
        // built with the bare constructor has none here.
        isSmall = getArguments().getBoolean("isSmall");
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        // The window attributes are applied here because the dialog's window exists by onStart.
        // The width is two thirds of the screen in whole pixels, multiplied before dividing: 1080
        // * 2 / 3 = 720. The height wraps the content, and dimAmount 0.2 lightly dims what lies
        // behind.
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.2f;
        params.width = ScreenUtil.getScreenWidth() * 2 / 3;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //去除背景边框
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_dialog_select, container, false);

        //添加圈子或添加小圈子
        TextView textAddText = (TextView) view.findViewById(R.id.textAddText);
        //创建圈子或创建小圈子
        TextView textCreateText = (TextView) view.findViewById(R.id.textCreateText);

        // When true, both rows get the small-circle wording; when false, both get the plain circle
        // wording.
        textAddText.setText(isSmall ? "添加小圈子" : "添加圈子");
        textCreateText.setText(isSmall ? "创建小圈子" : "创建圈子");

        view.findViewById(R.id.viewAddCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal is requested before the callback. The add row maps to onNegativeClick
                // with null, since this dialog has no text to return.
                dismiss();
                if (dialogButtonClickCallBack.get() != null)
                    dialogButtonClickCallBack.get().onNegativeClick(null);
            }
        });
        view.findViewById(R.id.viewCreateCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create row maps to onPositiveClick, also with a null payload.
                dismiss();
                if (dialogButtonClickCallBack.get() != null)
                    dialogButtonClickCallBack.get().onPositiveClick(null);
            }
        });
        return view;
    }

}
