/*
 * Sets up the host side for the Robolectric tests and the start. Before each test it takes the
 * application, registers MediaStoreProvider under authority "media" and PicassoProvider, and runs
 * AsyncTask work inline. The helpers then write video files into a per-test temporary folder with
 * matching rows through the content resolver, open the main screen with storage read granted, set
 * the write-settings app op, and drive the paused main looper and touch events. Rows must be added
 * before startMain, and time moves only through idle().
 */
package com.zenlavex.tiktikvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.zenlavex.tiktikvideoplayer.Activities.xdMainActivityxd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;

import mediastore.MediaStoreProvider;

/**
 * The host's part for tests: the media-store stand-in and Picasso's provider registered, tasks run
 * in order, video files with their media-store rows, and a user's taps.
 */
public abstract class AppHarness {

    /**
     * A fresh folder for each test, removed afterwards; addVideo places its files under it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    protected Application app;
    /**
     * Set only by startMain, so it is null until that is called.
     */
    protected ActivityController<xdMainActivityxd> mainController;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Registered again for every test; the provider's onCreate opens a new in-memory database,
        // so rows never carry over between tests.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Runnable::run makes each task's background work run on the calling thread at once
        // instead of on a pool, so tasks run one after another in the order they start.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A video file of the given size under storage, and its media-store row. */
    protected File addVideo(String relativePath, long dateAddedSeconds, long durationMillis, long size)
            throws IOException {
        File file = new File(storage.getRoot(), relativePath);
        // Makes nested relative paths such as "a/b.mp4" work. The result is not checked.
        file.getParentFile().mkdirs();
        try (RandomAccessFile data = new RandomAccessFile(file, "rw")) {
            // Sets the length without writing content, e.g. size 1048576 gives a 1 MiB file whose
            // length addRow then stores as SIZE.
            data.setLength(size);
        }
        addRow(file, dateAddedSeconds, durationMillis, "1280x720", "video/mp4");
        return file;
    }

    /** The media-store row of a video file, as the device's media scanner writes it. */
    protected void addRow(File file, long dateAddedSeconds, Long durationMillis, String resolution, String mimeType) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getPath());
        row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        // Strips only the last extension: "clip.v1.mp4" becomes "clip.v1", and a name without a
        // dot stays as it is.
        row.put(MediaStore.Video.Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.Video.Media.DATE_ADDED, dateAddedSeconds);
        // A Long, so a null duration is stored as a null column; Start does this when a file's
        // metadata has none.
        row.put(MediaStore.Video.Media.DURATION, durationMillis);
        row.put(MediaStore.Video.Media.RESOLUTION, resolution);
        // Taken from the file on disk rather than from a parameter, so the row always matches the
        // file's real length.
        row.put(MediaStore.Video.Media.SIZE, file.length());
        row.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The main screen with storage read granted and settings write allowed, its load finished. */
    protected xdMainActivityxd startMain() {
        // Granted before setup() so the permission is already held when the activity is created.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mainController = Robolectric.buildActivity(xdMainActivityxd.class).setup();
        // Runs what the activity posted to the main looper during its first 100 ms, so the
        // screen's load has finished before it is returned.
        idle(100);
        return mainController.get();
    }

    /** Whether writing system settings is allowed, as the settings screen would set it. */
    protected void allowSettingsWrite(boolean allowed) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED stands for the disallowed state, MODE_ALLOWED for the allowed one.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static void idle(long millis) {
        // Moves the looper's clock forward by millis and runs every task that comes due in that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static RecyclerView videoList(xdMainActivityxd main) {
        return main.findViewById(R.id.rv_videos);
    }

    /** A finger on the row for holdMillis, then lifted. */
    protected static void touch(View row, long holdMillis) {
        // The row must be a direct child of a RecyclerView, and the events go to the list so its
        // touch handling sees them.
        RecyclerView list = (RecyclerView) row.getParent();
        // The row's centre in the list's coordinates, e.g. a row at y=200 with height 100 gives
        // y=250.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(holdMillis);
        long up = SystemClock.uptimeMillis();
        // UP reuses the DOWN's down time with a later event time, so the gesture lasts holdMillis
        // of looper time.
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click or long-click callbacks, and anything they post, run before the caller
        // checks the result.
        idle(500);
    }

    protected static void tap(View row) {
        // 10 ms counts as a tap; longPress's 800 ms is held long enough to count as a long press.
        touch(row, 10);
    }

    protected static void longPress(View row) {
        touch(row, 800);
    }
}
