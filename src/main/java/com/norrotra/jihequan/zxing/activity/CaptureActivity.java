package com.norrotra.jihequan.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.norrotra.jihequan.R;
import com.norrotra.jihequan.ui.BaseActivity;
import com.norrotra.jihequan.ui.UITools;
import com.norrotra.jihequan.ui.circle.CircleIntroductionActivity;
import com.norrotra.jihequan.utils.ToastMsg;

import java.io.IOException;

/**
 * 扫描二维码: decodes the camera's preview frames until one holds a QR code, then opens the circle's
 * introduction or the user's home page that the code names.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((SurfaceView) findViewById(R.id.surfaceCapture)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** A frame in the camera's default NV21 format: its first width*height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // tries each set of three finder patterns, so a finder-like pattern in the data hides no code
            handleResult(new QRCodeMultiReader().decodeMultiple(
                    new BinaryBitmap(new HybridBinarizer(source)))[0].getText());
        } catch (NotFoundException e) {
            // no code in this frame: wait for the next
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    /** The codes are "jihequan://circle/<circleId>" and "jihequan://user/<userId>". */
    private void handleResult(String text) {
        Uri uri = Uri.parse(text);
        long id = -1;
        try {
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if ("jihequan".equals(uri.getScheme()) && "circle".equals(uri.getHost()) && id > 0) {
            startActivity(new Intent(context, CircleIntroductionActivity.class).putExtra("circleId", id));
        } else if ("jihequan".equals(uri.getScheme()) && "user".equals(uri.getHost()) && id > 0) {
            UITools.jumpUserHomePagerActivity(context, id);
        } else {
            ToastMsg.show(context, "无法识别的二维码：" + text);
            return;
        }
        finish();
    }
}
