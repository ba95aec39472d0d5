/*
 * Drives the video list screen end to end under Robolectric. Each test seeds media-store videos,
 * starts the main activity, then taps and long-presses rows to check row text, the selection
 * action mode, the details dialog, playback order with its history, deletion, and the folder and
 * history lists. The helpers fetch the shown VideosFragment, the latest dialog's text and the
 * saved history, so tests read the app's state directly as well as the screen.
 */
package app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.media.player.models.VideoItem;
import com.utility.media.format.video.helpers.VideoUtils;
import com.zenlavex.tiktikvideoplayer.Activities.xdMainActivityxd;
import com.zenlavex.tiktikvideoplayer.Activities.xdVideoPlayerActivityxd;
import com.zenlavex.tiktikvideoplayer.AppHarness;
import com.zenlavex.tiktikvideoplayer.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosFragmentTest extends AppHarness {

    private File older;
    private File newer;

    /**
     * Casts whatever fragment sits in the main container, so calling it while another fragment is
     * shown throws ClassCastException.
     */
    private static VideosFragment shown(xdMainActivityxd main) {
        return (VideosFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Reads the message of the most recently shown dialog, so it must be called after the action
     * that opened that dialog.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Entries carry only path and title and keep argument order, so the first file given becomes
     * the most recent history entry.
     */
    private void saveHistory(File... played) {
        JSONArray array = new JSONArray();
        for (File file : played) {
            VideoItem item = new VideoItem();
            item.path = file.getPath();
            item.title = file.getName();
            array.put(item.toJson());
        }
        VideoUtils.saveVideos(app, array);
    }

    /** The main screen listing b.mp4 (newer, row 0) and a.mp4 (older, row 1), both in Movies. */
    private xdMainActivityxd startWithTwoVideos(long olderSize, long newerSize) throws Exception {
        // The third argument is the duration in milliseconds and the fourth the size in bytes.
        // Newer's second argument is 100 higher, so it lists first.
        older = addVideo("Movies/a.mp4", 1600000000, 1000, olderSize);
        newer = addVideo("Movies/b.mp4", 1600000100, 1000, newerSize);
        return startMain();
    }

    private static ActionMode longPressRow(xdMainActivityxd main, int position) {
        longPress(videoList(main).getChildAt(position));
        return shown(main).mActionMode;
    }

    private static void choose(ActionMode mode, int itemId) {
        mode.getMenu().performIdentifierAction(itemId, 0);
        idle(100);
    }

    @Test
    public void listShowsEachVideoRow() throws Exception {
        // 65000 ms formats as 01:05. With the 1024 base, 2048 bytes gives exponent 1, and 2048 /
        // 1024 = 2.0 with prefix Ki, so the size reads 2.0 KiB.
        addVideo("Movies/clip.mp4", 1600000000, 65000, 2048);
        xdMainActivityxd main = startMain();
        RecyclerView list = videoList(main);
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("clip", text(row, R.id.tv_title));
        assertEquals("01:05", text(row, R.id.tv_duration));
        assertEquals("1280x720", text(row, R.id.tv_resolution));
        assertEquals("2.0 KiB", text(row, R.id.tv_size));
        assertNotNull(((ImageView) row.findViewById(R.id.iv_video_thumb)).getDrawable());
    }

    @Test
    public void selectionModeCountsTogglesAndEnds() throws Exception {
        xdMainActivityxd main = startWithTwoVideos(100, 100);
        VideosFragment fragment = shown(main);
        RecyclerView list = videoList(main);

        // Item 0 is visible only while exactly one row is selected, as the checks after each tap
        // show.
        ActionMode mode = longPressRow(main, 0);
        assertEquals("1 selected", mode.getTitle().toString());
        assertTrue(mode.getMenu().getItem(0).isVisible());

        tap(list.getChildAt(1));
        assertEquals("2 selected", mode.getTitle().toString());
        assertFalse(mode.getMenu().getItem(0).isVisible());

        // Deselecting row 0 returns to one selection, and deselecting the last selected row ends
        // the mode, leaving mActionMode null.
        tap(list.getChildAt(0));
        assertTrue(mode.getMenu().getItem(0).isVisible());
        tap(list.getChildAt(1));
        assertNull(fragment.mActionMode);

        longPress(list.getChildAt(1));
        mainController.pause().stop();
        assertNull(fragment.mActionMode);
    }

    @Test
    public void detailsShowOneVideoOrTheTotalOfSeveral() throws Exception {
        // Sizes of 1024 and 2048 bytes read 1.0 KiB and 2.0 KiB; together they make 3072 bytes,
        // shown in the total as 3.0 KiB.
        xdMainActivityxd main = startWithTwoVideos(1024, 2048);
        ActionMode mode = longPressRow(main, 0);

        choose(mode, R.id.menu_details);
        // With one row selected, the dialog lists that video's fields, and row 0 is b.mp4. The
        // path depends on the storage root, so only the start and end of the message are checked.
        assertTrue(dialogMessage().startsWith("Title : b\n\nName : b.mp4\n\nPath : "));
        assertTrue(dialogMessage().endsWith("Duration : 00:01\n\nxdSizexd : 2.0 KiB"));

        tap(videoList(main).getChildAt(1));
        choose(mode, R.id.menu_details);
        assertEquals("Selected Videos : 2\nTotal xdSizexd : 3.0 KiB", dialogMessage());
    }

    @Test
    public void tapPlaysTheVideoThenTheNextAndSavesHistory() throws Exception {
        xdMainActivityxd main = startWithTwoVideos(100, 100);
        // History starts with older. Playing newer and then older puts each first in turn, and the
        // earlier older entry is dropped rather than duplicated, giving older, then newer.
        saveHistory(older);
        tap(videoList(main).getChildAt(0));

        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(xdVideoPlayerActivityxd.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getBundleExtra("video_info").getInt("video_index"));
        xdVideoPlayerActivityxd player = Robolectric.buildActivity(xdVideoPlayerActivityxd.class, play).setup().get();
        assertEquals(newer.getPath(), shadowOf(player.videoView).getVideoPath());

        // Calling the completion listener directly ends the current video. The first call advances
        // to index 1, the older video; a second call past the last video finishes the player.
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(older.getPath(), shadowOf(player.videoView).getVideoPath());
        assertFalse(player.isFinishing());
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        List<VideoItem> history = VideoUtils.getSavedVideos(app);
        assertEquals(2, history.size());
        assertEquals(older.getPath(), history.get(0).path);
        assertEquals(newer.getPath(), history.get(1).path);
    }

    @Test
    public void playFromSelectionPlaysTheFirstSelected() throws Exception {
        xdMainActivityxd main = startWithTwoVideos(100, 100);
        // Row 1 is chosen before row 0, yet the player starts at index 0, the lower row.
        ActionMode mode = longPressRow(main, 1);
        tap(videoList(main).getChildAt(0));
        choose(mode, R.id.menu_play);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(0, play.getBundleExtra("video_info").getInt("video_index"));
    }

    @Test
    public void deleteAsksForPermissionThenRemovesRowStoreEntryFileAndHistoryEntry() throws Exception {
        xdMainActivityxd main = startWithTwoVideos(100, 100);
        File kept = older;
        File deleted = newer;
        // Both files are in history, so the later check shows that only the deleted path is
        // removed.
        saveHistory(kept, deleted);
        ActionMode mode = longPressRow(main, 0);

        // Without the write permission, delete only requests it, with request code 1, and the file
        // stays.
        choose(mode, R.id.menu_delete);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(deleted.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(mode, R.id.menu_delete);
        assertEquals(app.getString(R.string.this_will_delete_video), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // After confirming, the mode ends and the file, its single store row, its adapter row, its
        // entry in the shared static list and its history entry are all gone, while the back stack
        // keeps its one entry.
        assertNull(shown(main).mActionMode);
        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.close();
        assertEquals(1, videoList(main).getAdapter().getItemCount());
        assertEquals(1, xdMainActivityxd.videos.size());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        List<VideoItem> history = VideoUtils.getSavedVideos(app);
        assertEquals(1, history.size());
        assertEquals(kept.getPath(), history.get(0).path);
    }

    @Test
    public void deleteFinishingAfterTheFolderListIsLeftStillReloads() throws Exception {
        xdMainActivityxd main = startWithTwoVideos(100, 100);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(main).clickMenuItem(R.id.action_folders);
        idle(100);
        ((FoldersFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer))
                .getListView().performItemClick(null, 0, 0);
        idle(100);
        choose(longPressRow(main, 0), R.id.menu_delete);
        // The delete task is queued here instead of run, and back leaves the folder's list before
        // the task executes. Once it runs, the folder count still drops to 1, so the reload does
        // not depend on that fragment still being shown.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.onBackPressed();
        idle(100);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        idle(100);
        assertEquals(1, xdMainActivityxd.folders.get(0).videoCount);
    }

    @Test
    public void foldersListCountsAndSizesAndATapListsOnlyThatFolder() throws Exception {
        // Folder rows group by exact path, so the Movies row counts only a.mp4. Its video list
        // still shows movies/b.mp4 too, newest first, while the sub folder and Movies2 stay out.
        File inFolder = addVideo("Movies/a.mp4", 1600000000, 1000, 1024);
        File otherCase = addVideo("movies/b.mp4", 1600000100, 1000, 1024);
        addVideo("Movies/sub/c.mp4", 1600000200, 1000, 100);
        addVideo("Movies2/d.mp4", 1600000300, 1000, 100);
        xdMainActivityxd main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_folders);
        idle(100);
        assertEquals("Folders", main.getSupportActionBar().getTitle());
        FoldersFragment folders = (FoldersFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // 1024 bytes read 1.0 KiB, and the count reads "1 videos" because the row format has no
        // singular form.
        assertEquals("Movies\n1 videos, 1.0 KiB", folders.getListAdapter().getItem(0));

        folders.getListView().performItemClick(null, 0, 0);
        idle(100);
        assertEquals("Movies", main.getSupportActionBar().getTitle());
        List<VideoItem> shown = shown(main).videos;
        assertEquals(2, shown.size());
        assertEquals(otherCase.getPath(), shown.get(0).path);
        assertEquals(inFolder.getPath(), shown.get(1).path);
    }

    @Test
    public void historyListsTheSavedVideos() throws Exception {
        // The saved file need not exist or be in the store. The history screen shows the saved
        // entry's title, here the file name.
        saveHistory(new File("/sdcard/Movies/a.mp4"));
        xdMainActivityxd main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_history);
        idle(100);
        assertEquals("History", main.getSupportActionBar().getTitle());
        assertEquals("a.mp4", text(videoList(main).getChildAt(0), R.id.tv_title));
    }
}
