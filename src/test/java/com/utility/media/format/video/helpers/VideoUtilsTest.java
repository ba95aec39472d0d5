/*
 * Checks the formatting edge cases of VideoUtils, and that the saved list reads back from shared
 * preferences in Robolectric's application context.
 */
package com.utility.media.format.video.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.media.player.models.VideoItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    @Test
    public void formatDurationUnderAndOverAnHourAndRejectsText() {
        // 3599999 ms is 3599 s after integer division, under an hour, so it reads 59:59. 3605000
        // ms is 3605 s: 1 hour, 0 minutes, 5 seconds.
        assertEquals("59:59", VideoUtils.formatDuration("3599999"));
        assertEquals("1:00:05", VideoUtils.formatDuration("3605000"));
        assertThrows(NumberFormatException.class, () -> VideoUtils.formatDuration("n/a"));
    }

    @Test
    public void formatSizeInBothUnits() {
        // Counts below the unit print as plain bytes (999 < 1000, 1000 < 1024). For 1500000 the
        // exponent is 2 in both bases, giving 1.5 MB and 1500000 / 1048576 ≈ 1.43, shown as 1.4
        // MiB.
        assertEquals("999 B", VideoUtils.formatSize(999, true));
        assertEquals("1.5 MB", VideoUtils.formatSize(1500000, true));
        assertEquals("1.4 MiB", VideoUtils.formatSize(1500000, false));
        assertEquals("1000 B", VideoUtils.formatSize(1000, false));
    }

    @Test
    public void formatDateOfMillis() {
        assertEquals("13 Sep 2020", VideoUtils.formatDate(1600000000000L));
    }

    @Test
    public void savedListIsNullUntilSavedThenReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh test application has nothing saved, so the getter returns null rather than an
        // empty list.
        assertNull(VideoUtils.getSavedVideos(context));
        VideoItem item = new VideoItem();
        item.path = "/sdcard/Movies/a.mp4";
        item.size = 2048;
        VideoUtils.saveVideos(context, new JSONArray().put(item.toJson()));
        List<VideoItem> saved = VideoUtils.getSavedVideos(context);
        assertEquals(1, saved.size());
        assertEquals("/sdcard/Movies/a.mp4", saved.get(0).path);
        assertEquals(2048, saved.get(0).size);
        // title was never set, so the null put leaves the key out of the JSON, and fromJson's null
        // fallback restores null.
        assertNull(saved.get(0).title);
    }
}
