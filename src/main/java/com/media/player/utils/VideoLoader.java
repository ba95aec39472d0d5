package com.media.player.utils;

import android.content.Context;
import android.provider.MediaStore;

import com.media.player.models.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * What a media-store video query needs: the context whose resolver asks, the columns that the
 * cursor loops read, and the loaded list, empty until a query fills it.
 */
public class VideoLoader {

    public Context context;
    public String[] projection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.MIME_TYPE
    };
    public List<VideoItem> videos = new ArrayList<VideoItem>();

    public VideoLoader(Context context) {
        this.context = context;
    }
}
