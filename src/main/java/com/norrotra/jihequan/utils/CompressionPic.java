package com.norrotra.jihequan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述：压缩图片（异步）
 */
public class CompressionPic {

    private static final String TAG = CompressionPic.class.getSimpleName();


    /**
     * 压缩的宽度,  相对超过就要压缩了
     */
    private static final int COMPRESSION_WIDTH = 300 ;
    /**
     * 基于java 的压缩保存像素质量
     */
    private static final int COMPRESSION_QUALITY = 90;


    private static final String CODE_NOT_NEED_COMPRESSION = "notCompression";//不需要压缩，返回原图宽高
    private static final String CODE_COMPRSSION_ERROR = "compressionError";   //压缩解析错误
    private static final String CODE_COMPRSSION_SUCCESS = "compressionSuccess";   //压缩解析成功


    public void toCompression(String[] urls, CompressionInterface<String[], String[]> compressionInterface) {
        callBacks = compressionInterface;

        //判断文件是否存在
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            if (url.startsWith("file")) {
                url = url.substring(7);
            }
            if (new File(url).exists())
                urls[i] = url;
            else {
                if (callBacks != null)
                    callBacks.onFailure();
                return;
            }
        }
        new CompressionsTask().execute(urls);
    }


    private class CompressionsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Arrays indexed like the input: the output path and the "width,height" of each image.
         */
        private String[] targetUrl;
        private String[] targetWH;

        @Override
        protected Boolean doInBackground(String... params) {

            boolean isSuccess = true;

            targetUrl = new String[params.length];
            targetWH = new String[params.length];

            for (int i = 0; i < params.length; i++) {
                // Each image gets a new target path. The "file" prefix is removed because
                // FileOutputStream needs a plain path. No path, when the file can't be made, fails
                // the batch.
                Uri target = StorageDirectory.getNewImageUrl();
                if (target == null) {
                    isSuccess = false;
                    break;
                }
                targetUrl[i] = target.toString();
                if (targetUrl[i].startsWith("file")) {
                    targetUrl[i] = targetUrl[i].substring(7);
                }

                String[] result = compressionSavePic(params[i], targetUrl[i]);

                // For a small image the original path is reported, and the target path just made
                // for it is left unused.
                if (result[0].equals(CODE_NOT_NEED_COMPRESSION)) {//图片像素小于规定值，不用压缩， 解析到result.length==2 就返回了宽高
                    targetUrl[i] = params[i];
                } else if (!result[0].equals(CODE_COMPRSSION_SUCCESS)) {
                    // A failure stops the loop, so the arrays may be only partly filled;
                    // onPostExecute then calls onFailure only.
                    isSuccess = false;
                    break;
                }
                targetWH[i] = result[1];
            }

            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {

                for (int i = 0; i < targetUrl.length; i++) {
                    if (!targetUrl[i].startsWith("file")) {
                        targetUrl[i] = "file://" + targetUrl[i];
                    }
                }


                if (callBacks != null)
                    callBacks.onSuccess(targetUrl, targetWH);
            } else {
                if (callBacks != null)
                    callBacks.onFailure();
            }
        }
    }


    /**
     * Set by toCompression and read after the task finishes; when null, results are dropped.
     */
    private CompressionInterface<String[], String[]> callBacks;

    public interface CompressionInterface<E, F> {
        void onSuccess(E urls, F oldWidthHeight);//这里也需要返回宽高， 而不是添加在url后面再截取
        void onFailure();
    }


    /**
     * 压缩保存图片到指定尺寸大小，并返回图片宽高
     */
    public String[] compressionSavePic(String oldPicPath, String compressionPicPath) {

        // Holds a status code first and, except on error, "width,height" second.
        String[] res;

        Bitmap bitmap = null;
        FileOutputStream fos = null;

        int degree = getFileExifRotation(oldPicPath);


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: fills outWidth and outHeight without loading any pixels.
        BitmapFactory.decodeFile(oldPicPath, options);

        int oldWidth = options.outWidth;
        int oldHeigth = options.outHeight;

        //不像素过大，就不压缩
        if (oldWidth <= COMPRESSION_WIDTH && oldHeigth <= COMPRESSION_WIDTH) {
            res = new String[]{
                    CODE_NOT_NEED_COMPRESSION,
                    oldWidth + "," + oldHeigth
            };
            return res;
        }

        //压缩比例  取较短边计算
        int inSampleSize;
        if (oldWidth > oldHeigth) {
            inSampleSize = Math.round(oldHeigth / (float) COMPRESSION_WIDTH);
        } else {
            inSampleSize = Math.round(oldWidth / (float) COMPRESSION_WIDTH);
        }

        //设置缩放比例
        options.inSampleSize = inSampleSize;


        //重新读入图片
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(oldPicPath, options);

        // A file the decoder can't read yields only the error code, with no size.
        if (bitmap == null) {
            res = new String[]{
                    CODE_COMPRSSION_ERROR
            };
            return res;
        }

        //旋转
        if (degree != 0) {
            // Rotation happens before the size is read, so a 90 or 270 degree photo reports its
            // width and height swapped relative to the stored pixels.
            bitmap = rotateBitmap(bitmap, degree, true);
        }

        try {
            //保存
            int newW = bitmap.getWidth();
            int newH = bitmap.getHeight();
            fos = new FileOutputStream(compressionPicPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, fos);
            fos.flush();

            res = new String[]{
                    CODE_COMPRSSION_SUCCESS,
                    newW + "," + newH
            };

        } catch (Exception e) {
            res = new String[]{
                    CODE_COMPRSSION_ERROR
            };
            e.printStackTrace();
        } finally {
            // The bitmap is recycled whether or not the write succeeded.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }


    /**
     * These values follow the EXIF orientation tag; only the three rotation values are turned into
     * degrees below.
     */
    public static final int ORIENTATION_UNDEFINED = 0;
    public static final int ORIENTATION_NORMAL = 1;
    public static final int ORIENTATION_FLIP_HORIZONTAL = 2;  // left right reversed mirror
    public static final int ORIENTATION_ROTATE_180 = 3;
    public static final int ORIENTATION_FLIP_VERTICAL = 4;  // upside down mirror
    public static final int ORIENTATION_TRANSPOSE = 5;  // flipped about top-left <--> bottom-right axis
    public static final int ORIENTATION_ROTATE_90 = 6;  // rotate 90 cw to right it
    public static final int ORIENTATION_TRANSVERSE = 7;  // flipped about top-right <--> bottom-left axis
    public static final int ORIENTATION_ROTATE_270 = 8;  // rotate 270 to right it

    /**
     * Orientation
     */
    public static final String TAG_ORIENTATION = "Orientation";


    /**
     * Bitmap 旋转
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree, boolean isRecycle) {
        // Multiples of 360, including 0, return the same bitmap untouched.
        if (rotateDegree % 360 != 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Matrix mtx = new Matrix();
            mtx.postRotate(rotateDegree);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mtx, true);

            // createBitmap may hand back the source itself, so the source is recycled only when a
            // new bitmap was made.
            if (isRecycle && rotatedBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotatedBitmap;
        }
        return bitmap;
    }

    /**
     * 得到照片的旋转角度
     */
    private static int getFileExifRotation(String fileName) {
        // A missing tag defaults to normal; flips, transposes, undefined values and read errors
        // all give 0 degrees.
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(fileName);
            int attr = exif.getAttributeInt(TAG_ORIENTATION, ORIENTATION_NORMAL);

            switch (attr) {
                case ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
