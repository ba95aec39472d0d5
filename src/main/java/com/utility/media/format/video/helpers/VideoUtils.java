package com.utility.media.format.video.helpers;

import android.content.Context;

import com.diagnostics.logging.Logger;
import com.media.player.models.VideoItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Formatting of video fields and the saved (history) list.
 */
public class VideoUtils {

    private static final String PREFS = "videos";
    private static final String SAVED_VIDEOS = "saved_videos";

    /** The date of the given time in milliseconds, e.g. "13 Sep 2020". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
    }

    /**
     * A duration in milliseconds as mm:ss, or h:mm:ss from one hour on. Text that is no number
     * throws NumberFormatException.
     */
    public static String formatDuration(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A byte count with its unit, 1000-based (kB, MB) when si is true, else 1024-based (KiB, MiB). */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    /** The saved list, most recent first, or null when none is saved. */
    public static List<VideoItem> getSavedVideos(Context context) {
        String saved = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(SAVED_VIDEOS, null);
        if (saved == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(saved);
            List<VideoItem> videos = new ArrayList<VideoItem>();
            for (int i = 0; i < array.length(); i++) {
                videos.add(VideoItem.fromJson(array.getJSONObject(i)));
            }
            return videos;
        } catch (JSONException e) {
            Logger.error("VideoUtils", "getSavedVideos", e);
            return null;
        }
    }

    public static void saveVideos(Context context, JSONArray videos) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(SAVED_VIDEOS, videos.toString()).apply();
    }
}
