/*
 * Loads a web picture through Picasso into an ImageView, scaled and center-cropped to a
 * size-by-size square. A transformation then clips it to a circle or to rounded corners. The two
 * public methods differ only in the radius they pass to show.
 */
package com.norrotra.jihequan.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/** Shows pictures from the web, round or with round corners, through Picasso. */
public class ImageLoaderTools {

    private static ImageLoaderTools imageLoaderTools;
    private final Context context;

    private ImageLoaderTools(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoaderTools getInstance(Context context) {
        if (imageLoaderTools == null) {
            imageLoaderTools = new ImageLoaderTools(context);
        }
        return imageLoaderTools;
    }

    public void showWebRoundImg(String url, int loadingRes, int errorRes, int size, ImageView imageView) {
        show(url, loadingRes, errorRes, size, -1, imageView);
    }

    public void showWebCornerImg(String url, int loadingRes, int errorRes, int size, int cornerRadius,
                                 ImageView imageView) {
        show(url, loadingRes, errorRes, size, cornerRadius, imageView);
    }

    /** A negative radius makes the picture round. */
    private void show(String url, int loadingRes, int errorRes, int size, final int radius, ImageView imageView) {
        // An empty or null url gives Picasso null instead of a path, so redirect is never called
        // on it.
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : HttpUtils.redirect(url))
                .placeholder(loadingRes).error(errorRes)
                .resize(size, size).centerCrop()
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                                Bitmap.Config.ARGB_8888);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        // The bitmap is already square from resize and centerCrop, so half its
                        // side makes a circle: size 120 with radius -1 gives r = 60.
                        float r = radius < 0 ? Math.min(source.getWidth(), source.getHeight()) / 2f : radius;
                        // Only the rounded rectangle is painted, so the ARGB_8888 output stays
                        // transparent outside it.
                        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                                r, r, paint);
                        // Picasso expects a transformation that returns a new bitmap to recycle
                        // the source.
                        source.recycle();
                        return output;
                    }

                    @Override
                    public String key() {
                        // Picasso keys its cached transformed pictures on this string, so each
                        // radius gets its own entry, and round pictures share "corner-1".
                        return "corner" + radius;
                    }
                })
                .into(imageView);
    }
}
