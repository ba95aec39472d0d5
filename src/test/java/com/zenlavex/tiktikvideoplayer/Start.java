/*
 * Runs the app end to end on a real folder named by -Dvideos. It scans the folder into media-store
 * rows, denies write-settings, launches the activity the launcher intent names, waits past the
 * splash, and then builds whatever activity the splash started. It answers the last permission
 * request as granted and, for each write-settings screen opened for a result, allows the op and
 * returns RESULT_OK. It then prints the action bar title and one line per adapter item. Rows are
 * in place before the first screen starts, and the prompts are answered only after the main
 * screen's first idle.
 */
package com.zenlavex.tiktikvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * The start: runs the app under Robolectric, the way a phone runs it, on a folder of videos:
 * {@code mvn -B test -Dtest=Start -Dvideos=<folder>}. It does the host's part only: fills the
 * media-store stand-in from the folder as the device's media scanner would, starts the launcher
 * activity that the manifest names, allows the two permission prompts as a user would, and prints
 * what the main screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppHarness {

    @Test
    public void run() throws Exception {
        String folder = System.getProperty("videos");
        // Fails with IllegalArgumentException before anything is scanned or started when the
        // property is missing or is not a directory.
        if (folder == null || !new File(folder).isDirectory()) {
            throw new IllegalArgumentException("Name a folder of videos: -Dvideos=<folder>");
        }
        scan(new File(folder));
        // As on a phone, writing system settings is not allowed until the user allows it.
        allowSettingsWrite(false);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent, not a fixed name, so whatever the manifest
        // declares is what runs.
        Activity splash = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        // 3100 ms is past the splash's 3000 ms delay, which SplashActivityTest pins, so
        // getNextStartedActivity returns the intent it started.
        idle(3100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle(100);

        ShadowActivity screen = shadowOf(main);
        // Only the last request is answered, and the answer covers every permission it named.
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        if (request != null) {
            // Granted in the shadow first, so permission checks made while handling the result
            // agree with it.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested
            // permission reads as granted.
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // Drains every activity started for a result. Only write-settings intents are answered;
        // the others are dropped unanswered.
        for (ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult(); started != null;
                started = screen.getNextStartedActivityForResult()) {
            if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(started.intent.getAction())) {
                // The op is allowed before the result is delivered, so any check made on receiving
                // it finds writing allowed.
                allowSettingsWrite(true);
                screen.receiveResult(started.intent, Activity.RESULT_OK, null);
            }
        }
        // Lets work triggered by those answers run before anything is printed.
        idle(100);

        System.out.println("\n" + ((AppCompatActivity) main).getSupportActionBar().getTitle());
        RecyclerView list = main.findViewById(R.id.rv_videos);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound straight from the adapter instead of being laid out, so
            // every item prints, even those that would be off screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            System.out.println(text(row.itemView, R.id.tv_title) + " | " + text(row.itemView, R.id.tv_duration) + " | "
                    + text(row.itemView, R.id.tv_resolution) + " | " + text(row.itemView, R.id.tv_size));
        }
        System.out.println();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Throws ClassNotFoundException when the named class is not on the classpath.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** A media-store row for each video file in the folder and its subfolders. */
    private void scan(File folder) throws Exception {
        File[] files = folder.listFiles();
        // Sorting by path makes insertion order, and so each row's _id, the same on every run.
        Arrays.sort(files);
        for (File file : files) {
            // The guess is by extension only, e.g. "clip.mp4" gives "video/mp4". Directories are
            // tested first, so their names never matter.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isDirectory()) {
                scan(file);
            } else if (mimeType != null && mimeType.startsWith("video/")) {
                Long duration = null;
                String resolution = null;
                try {
                    Metadata metadata = ImageMetadataReader.readMetadata(file);
                    Mp4Directory mp4 = metadata.getFirstDirectoryOfType(Mp4Directory.class);
                    if (mp4 != null && mp4.containsTag(Mp4Directory.TAG_DURATION)) {
                        // The duration is in time-scale ticks: 90000 ticks at a scale of 600 gives
                        // 90000*1000/600 = 150000 ms. Multiplying first keeps the integer
                        // precision.
                        duration = mp4.getLong(Mp4Directory.TAG_DURATION) * 1000 / mp4.getLong(Mp4Directory.TAG_TIME_SCALE);
                    }
                    Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
                    if (video != null) {
                        // Stored as width x height, e.g. "1920x1080", the same form addVideo uses.
                        resolution = video.getInt(Mp4VideoDirectory.TAG_WIDTH) + "x" + video.getInt(Mp4VideoDirectory.TAG_HEIGHT);
                    }
                } catch (ImageProcessingException e) {
                    System.out.println(file + ": " + e.getMessage());
                }
                // lastModified is in milliseconds, so it is divided by 1000 to give DATE_ADDED in
                // seconds.
                addRow(file, file.lastModified() / 1000, duration, resolution, mimeType);
            }
        }
    }
}
