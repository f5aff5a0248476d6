/*
 * Shows a centered share dialog with a preview image loaded from a URL, the message text, an input
 * field with the soft keyboard kept open, and cancel and confirm buttons. newInstance packs the
 * message and image URL into the arguments and keeps the callback in a field. onCreate unpacks
 * them for onCreateView to display, and onStart sizes the window and asks for the keyboard.
 * Confirm hands the trimmed input to the callback's positive method, and cancel calls the negative
 * one with null. Both buttons disable the field and request dismissal first.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.jihequan.R;
import com.norrotra.jihequan.http.ImageLoaderTools;
import com.norrotra.jihequan.utils.ScreenUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 分享弹出框
 *
 */
public class DialogShareFragment extends DialogFragment {

    private String message;
    private String imgUrl;

    /**
     * Held strongly: callers pass anonymous callbacks that nothing else keeps, which a GC would
     * drop, and the entered text would then never be delivered. Empty in a dialog the system
     * recreated, whose taps then only dismiss.
     */
    private AtomicReference<DialogButtonClickCallBack<String>> dialogButtonClickCallBack = new AtomicReference<>();

    /**
     * This is a field so the click listeners can still read the entered text after onCreateView
     * has returned.
     */
    private EditText editShare;

    /**
     * Either string may be null. The Bundle stores the values as given, and they come back the
     * same way in onCreate.
     */
    public static DialogShareFragment newInstance(String message, String imgUrl, DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
        DialogShareFragment dialogShareFragment = new DialogShareFragment();
        Bundle arg = new Bundle();
        arg.putString("message", message);
        arg.putString("imgUrl", imgUrl);
        dialogShareFragment.setArguments(arg);
        dialogShareFragment.setDialogButtonClickCallBack(dialogButtonClickCallBack);
        return dialogShareFragment;
    }

    private void setDialogButtonClickCallBack(DialogButtonClickCallBack<String> dialogButtonClickCallBack) {
        this.dialogButtonClickCallBack = new AtomicReference<>(dialogButtonClickCallBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read here so both values are ready before onCreateView builds the view from
        // them.
        message = getArguments().getString("message");
        imgUrl = getArguments().getString("imgUrl");
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.2f;
        // The width is two thirds of the screen in whole pixels, so a 720-pixel screen gives 720 *
        // 2 / 3 = 480. Multiplying first keeps the integer division from losing more than a
        // fraction of a pixel.
        params.width = ScreenUtil.getScreenWidth() * 2 / 3;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        //去除背景边框
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //始终显示软键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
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
        // Every view below is looked up in this inflated layout, so the layout must contain each
        // id used, or findViewById returns null.
        View view = inflater.inflate(R.layout.widget_dialog_share, container, false);
        //分享图片
        ImageView imgShare = (ImageView) view.findViewById(R.id.imgShare);
        //分享内容
        TextView textShare = (TextView) view.findViewById(R.id.textShare);
        //输入框
        editShare = (EditText) view.findViewById(R.id.editShare);
        //取消
        Button btnShareCancel = (Button) view.findViewById(R.id.btnShareCancel);
        //确定
        Button btnShareDetermine = (Button) view.findViewById(R.id.btnShareDetermine);

        //设置图片
        ImageLoaderTools.getInstance(getActivity()).showWebCornerImg(imgUrl, R.drawable.default_picture, R.drawable.default_picture, 120, 20, imgShare);
        //设置分享内容
        textShare.setText(message);

        btnShareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the field stops further typing while the dialog closes. Cancel then
                // reports onNegativeClick with null, dropping whatever was typed.
                editShare.setEnabled(false);
                dismiss();
                if (dialogButtonClickCallBack.get() != null)
                    dialogButtonClickCallBack.get().onNegativeClick(null);
            }
        });
        btnShareDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read through the editShare field, which still holds the view after
                // dismiss is requested. The value is trimmed, so "  hello " arrives as "hello",
                // and blank input arrives as an empty string.
                editShare.setEnabled(false);
                dismiss();
                if (dialogButtonClickCallBack.get() != null)
                    dialogButtonClickCallBack.get().onPositiveClick(editShare.getText().toString().trim());
            }
        });

        return view;
    }

}
