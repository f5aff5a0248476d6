/*
 * Builds paths under a fixed norrotra/jihequan folder, with image, voice and crash subfolders,
 * plus a separate download folder, and creates each folder on demand. getDirectory,
 * getImageDirectory, getNewImageUrl and getLogDirectory fall back to the data directory when
 * external storage is not mounted; the voice and download methods always use external storage.
 * Each method returns null when its folder neither exists nor can be made. The file-name methods
 * put a getDate() timestamp into the name; only getNewImageUrl creates the file itself, while the
 * others return a path for the caller to write to.
 */
package com.norrotra.jihequan.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class StorageDirectory {

    private final static String FOLDER_NAME = "norrotra";
    private final static String APP_NAME = "jihequan";

    /**
     * Builds <storage root>/norrotra/jihequan. It returns null when the folder neither exists nor
     * can be created, so callers must check for null.
     */
    public static String getDirectory() {

        StringBuilder fileFolderPath = new StringBuilder();

        // When external storage is not mounted the same subpath is built under the data directory
        // instead.
        if (externalMemoryAvailable()) {

            fileFolderPath.append(Environment.getExternalStorageDirectory().getPath());

        }else{

            fileFolderPath.append(Environment.getDataDirectory().getPath());

        }

        fileFolderPath.append("/").append(FOLDER_NAME);

        fileFolderPath.append("/").append(APP_NAME);

        File file = new File(fileFolderPath.toString());

        String strFilePath;
        // exists() is checked first, so mkdirs() runs only for a missing folder; mkdirs() also
        // creates missing parents and returns false when it can't.
        if (file.exists() || file.mkdirs()) {

            strFilePath = file.getPath();
        } else {
            strFilePath = null;
        }

        return strFilePath;
    }

    /**
     * Same root choice as getDirectory with an extra image level, for example <storage
     * root>/norrotra/jihequan/image; null when the folder can't be made.
     */
    public static String getImageDirectory() {
        StringBuilder fileFolderPath = new StringBuilder();


        if (externalMemoryAvailable()) {

            fileFolderPath.append(Environment.getExternalStorageDirectory().getPath());

        }else{
            fileFolderPath.append(Environment.getDataDirectory().getPath());
        }

        fileFolderPath.append("/").append(FOLDER_NAME);

        fileFolderPath.append("/").append(APP_NAME);

        fileFolderPath.append("/").append("image");


        File file = new File(fileFolderPath.toString());

        String strFilePath = null;
        if (file.exists() || file.mkdirs()) {

            strFilePath = file.getPath();

        }

        return strFilePath;
    }

    /**
     * Always built on external storage with no mounted-state check, ending in
     * norrotra/jihequan/voice.
     */
    public static String getVoiceDirectory() {

        StringBuilder fileFolderPath = new StringBuilder();

        fileFolderPath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        fileFolderPath.append("/").append(FOLDER_NAME);
        fileFolderPath.append("/").append(APP_NAME);
        fileFolderPath.append("/").append("voice");

        File file = new File(fileFolderPath.toString());

        String strFilePath = null;
        if (file.exists() || file.mkdirs()) {

            strFilePath = file.getPath();

        }

        return strFilePath;
    }

    /**
     * Only the voice folder is created here; the returned .mp4 path names a file that does not
     * exist yet.
     */
    public static String getVoicePath(){

        StringBuilder fileFolderPath = new StringBuilder();

        fileFolderPath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        fileFolderPath.append("/").append(FOLDER_NAME);
        fileFolderPath.append("/").append(APP_NAME);

        fileFolderPath.append("/").append("voice");

        File file = new File(fileFolderPath.toString());

        String strFilePath = null;
        if (file.exists() || file.mkdirs()) {

            fileFolderPath.append("/").append(getDate()).append(".mp4");
            strFilePath = fileFolderPath.toString();

        }

        return strFilePath;
    }

    /**
     * Uses the same image folder as getImageDirectory, then creates an empty .jpg in it and
     * returns it as a file Uri; null when the folder can't be made or creation throws.
     */
    public static Uri getNewImageUrl() {
        File file = null;
        try {
            StringBuilder dir = new StringBuilder();
            if (externalMemoryAvailable()) {
                dir.append(Environment.getExternalStorageDirectory()
                        .getPath());
            } else {
                dir.append(Environment.getDataDirectory().getPath());
            }

            dir.append("/").append(FOLDER_NAME);

            dir.append("/").append(APP_NAME);

            dir.append("/").append("image");

            File imageDir = new File(dir.toString());

            if (imageDir.exists() || imageDir.mkdirs()) {
                // createTempFile adds generated characters between the getDate() prefix and the
                // suffix, so repeated calls get distinct names, and it creates the empty file on
                // disk.
                file = File.createTempFile(getDate(), ".jpg", imageDir);
            } else {
                return null;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }


    /**
     * Returns a plain path string for a new .jpg in the download folder; the folder is created but
     * the file is not.
     */
    public static String getDownloadImgUrl() {

        StringBuilder fileFolderPath = new StringBuilder();

        fileFolderPath.append(Environment.getExternalStorageDirectory().getAbsolutePath());

        // Downloads go to a separate top-level folder, not under norrotra/jihequan.
        fileFolderPath.append("/").append("集合圈");

        fileFolderPath.append("/").append("图片");

        File file = new File(fileFolderPath.toString());

        String strFilePath = null;
        if (file.exists() || file.mkdirs()) {

            fileFolderPath.append("/").append(getDate()).append(".jpg");
            strFilePath = fileFolderPath.toString();

        }

        return strFilePath;
    }


    /**
     * Same root choice as getDirectory, with a crash subfolder; null when the folder can't be
     * made.
     */
    public static String getLogDirectory() {
        StringBuilder fileFolderPath = new StringBuilder();

        if (externalMemoryAvailable()) {

            fileFolderPath.append(Environment.getExternalStorageDirectory().getPath());

        }else{
            fileFolderPath.append(Environment.getDataDirectory().getPath());
        }

        fileFolderPath.append("/").append(FOLDER_NAME);

        fileFolderPath.append("/").append(APP_NAME);

        // crash log folder
        fileFolderPath.append("/").append("crash");


        File file = new File(fileFolderPath.toString());

        String strFilePath;
        if (file.exists() || file.mkdirs()) {

            strFilePath = file.getPath();

        } else {
            strFilePath = null;
        }
        return strFilePath;
    }


    /**
     * Only the fully mounted state counts; any other state sends callers to the data directory.
     */
    private static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the timestamp used in generated file names from the current local calendar fields.
     */
    private static String getDate() {
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DAY_OF_MONTH);
        // HOUR is the 12-hour field, 0 to 11, with no AM/PM marker, so a morning hour and the
        // matching afternoon hour give the same digit.
        int hour = ca.get(Calendar.HOUR);
        int minute = ca.get(Calendar.MINUTE);
        int second = ca.get(Calendar.SECOND);
        int millis = ca.get(Calendar.MILLISECOND);

        // Fields are joined with no padding or separators, and the month is shifted from 0-based:
        // month index 0 adds "1", and minute 7 adds "7" rather than "07".
        return "" + year + (month + 1) + day + hour + minute + second + millis;
    }

}
