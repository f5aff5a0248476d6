package com.norrotra.jihequan.utils;

import android.os.Environment;

public class FileHelper {


    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageWritable() {
        // True only for MEDIA_MOUNTED. A read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}
