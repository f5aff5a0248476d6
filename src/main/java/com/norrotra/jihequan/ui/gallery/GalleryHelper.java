/*
 * Reads the pictures on external storage through MediaStore for the gallery screen. getImageBucket
 * groups every picture into one album per folder with a count and a cover, and getImageList lists
 * one folder's pictures. A single lazily created instance is shared, and its queries use the
 * application context from MyApplication.
 */
package com.norrotra.jihequan.ui.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.norrotra.jihequan.app.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures on external storage from MediaStore.
 */
public class GalleryHelper {

    private static final String TAG = GalleryHelper.class.getSimpleName();

    private static GalleryHelper instance;

    private GalleryHelper() {
    }

    /**
     * Synchronized so two threads cannot create two instances.
     */
    public static synchronized GalleryHelper getInstance() {
        if (instance == null) {
            instance = new GalleryHelper();
        }
        return instance;
    }

    /**
     * One album per picture folder (MediaStore bucket), folders with newer pictures first. Each
     * album counts its pictures and takes its newest picture, and that picture's thumbnail when
     * MediaStore has one, as its cover. Empty when the pictures cannot be read.
     */
    public List<GalleryAlbumEntity> getImageBucket() {
        ContentResolver resolver = MyApplication.mContext.getContentResolver();
        // Keeps insertion order. Because rows arrive newest first, a folder enters the map at its
        // newest picture, which orders folders by their newest picture.
        Map<String, GalleryAlbumEntity> albums = new LinkedHashMap<String, GalleryAlbumEntity>();
        // Holds the image id of each folder's cover, kept apart for the thumbnail lookup after the
        // cursor is closed.
        Map<String, Long> coverIds = new HashMap<String, Long>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                GalleryAlbumEntity album = albums.get(bucketId);
                // The first row of a folder is its newest picture and becomes the cover; later
                // rows only add to the count. For example, rows from folders A, B, A give A with 2
                // pictures, then B with 1.
                if (album == null) {
                    album = new GalleryAlbumEntity();
                    album.imageBucketId = bucketId;
                    album.bucketName = cursor.getString(2);
                    album.coverOriginalPath = cursor.getString(3);
                    // The full picture path is the cover until a thumbnail is found.
                    album.coverThumbnailPath = album.coverOriginalPath;
                    albums.put(bucketId, album);
                    coverIds.put(bucketId, cursor.getLong(0));
                }
                album.imageCount++;
            }
        } catch (SecurityException e) {
            // Without the storage permission there are no pictures to show.
            Log.w(TAG, "cannot read pictures", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // One thumbnail query runs per album; a missing thumbnail keeps the original picture as
        // the cover.
        for (GalleryAlbumEntity album : albums.values()) {
            String thumbnail = getThumbnailPath(resolver, coverIds.get(album.imageBucketId));
            if (thumbnail != null) {
                album.coverThumbnailPath = thumbnail;
            }
        }
        return new ArrayList<GalleryAlbumEntity>(albums.values());
    }

    /** The pictures of one folder, newest first. */
    public List<GalleryPicEntity> getImageList(String bucketId) {
        List<GalleryPicEntity> pics = new ArrayList<GalleryPicEntity>();
        Cursor cursor = MyApplication.mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE},
                MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty list.
        while (cursor != null && cursor.moveToNext()) {
            GalleryPicEntity pic = new GalleryPicEntity();
            pic.imageId = cursor.getLong(0);
            pic.imageBucketId = bucketId;
            pic.imagePath = cursor.getString(1);
            // No thumbnail lookup happens here, so the grid loads each picture from its own file.
            pic.thumbnailPath = pic.imagePath;
            pic.imageSize = cursor.getLong(2);
            pics.add(pic);
        }
        if (cursor != null) {
            cursor.close();
        }
        return pics;
    }

    private String getThumbnailPath(ContentResolver resolver, long imageId) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA},
                    MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", new String[]{String.valueOf(imageId)}, null);
            // Path of the first thumbnail row, or null when MediaStore has none for that image.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
