package com.media.player.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Converts between video files and their media-store Uris.
 */
public class FileUriHelper {

    /** The file's content Uri in the media store, or the file's own Uri when the store lacks it. */
    public static Uri getUri(Context context, File file) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String id = firstValue(context, videos, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA + " = ?", new String[]{file.getAbsolutePath()});
        return id == null ? Uri.fromFile(file) : ContentUris.withAppendedId(videos, Long.parseLong(id));
    }

    /** The file path of a content Uri (its _data) or of a file Uri; null when unknown. */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return firstValue(context, uri, MediaStore.Video.Media.DATA, null, null);
    }

    private static String firstValue(Context context, Uri uri, String column, String selection, String[] args) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
