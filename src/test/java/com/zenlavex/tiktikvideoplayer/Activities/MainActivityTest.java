/*
 * Drives the main activity under Robolectric. It covers the storage and then write-settings
 * permission flow that gates loading, newest-first video listing and name-sorted folder grouping,
 * and loads that finish after a rotation or a stop. It also covers back-stack handling with the
 * exit dialog, and the options and popup menus. Loads are observed through the activity's static
 * videos and folders lists and its fragment back stack.
 */
package com.zenlavex.tiktikvideoplayer.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.facebook.ads.AdView;
import com.media.player.models.VideoFolder;
import com.zenlavex.tiktikvideoplayer.AppHarness;
import com.zenlavex.tiktikvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.videos.ExitDialogFragment;
import app.videos.VideosFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    @Test
    public void mainScreenAsksStorageThenSettingsAndLoadsOnceBothAreHeld() throws Exception {
        addVideo("Movies/a.mp4", 1600000000, 1000, 100);
        // Settings write is denied up front, so the flow has to stop at the settings request.
        allowSettingsWrite(false);
        xdMainActivityxd main = Robolectric.buildActivity(xdMainActivityxd.class).setup().get();
        ShadowActivity screen = shadowOf(main);
        assertEquals("HD xdVideoxd Player", main.getSupportActionBar().getTitle());
        assertTrue(((LinearLayout) main.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        ShadowActivity.PermissionsRequest storage = screen.getLastRequestedPermission();
        assertEquals(1, storage.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, storage.requestedPermissions);
        shadowOf(app).clearNextStartedActivities();

        // An empty result array, as from a cancelled request, starts nothing.
        main.onRequestPermissionsResult(1, storage.requestedPermissions, new int[0]);
        assertNull(screen.getNextStartedActivity());

        // Granting both permissions moves on to the write-settings screen, opened for a result
        // with code 113.
        shadowOf(app).grantPermissions(storage.requestedPermissions);
        main.onRequestPermissionsResult(1, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult settings = screen.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(113, settings.requestCode);

        // A cancelled settings result, while writing is still not allowed, shows a toast and loads
        // nothing, leaving the back stack empty.
        screen.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("App need write setting permission work properly.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        // Once writing is allowed, an OK result loads the single video and shows the list titled
        // Home.
        allowSettingsWrite(true);
        screen.receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle(100);
        assertEquals(1, xdMainActivityxd.videos.size());
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }

    @Test
    public void loadListsNewestFirstAndGroupsFoldersSortedByName() throws Exception {
        // Videos order newest first by the second argument: two +200, three +100, four +50, one
        // +0. Folder names sort case-sensitively, so Z comes before a, and folder b sums 100 + 300
        // = 400 bytes over 2 videos.
        addVideo("b/one.mp4", 1600000000, 1000, 100);
        addVideo("b/two.mp4", 1600000200, 1000, 300);
        addVideo("a/three.mp4", 1600000100, 1000, 50);
        addVideo("Z/four.mp4", 1600000050, 1000, 10);
        xdMainActivityxd main = startMain();

        assertEquals("two", xdMainActivityxd.videos.get(0).title);
        assertEquals("three", xdMainActivityxd.videos.get(1).title);
        assertEquals("four", xdMainActivityxd.videos.get(2).title);
        assertEquals("one", xdMainActivityxd.videos.get(3).title);
        assertEquals(3, xdMainActivityxd.folders.size());
        assertEquals("Z", xdMainActivityxd.folders.get(0).name);
        assertEquals("a", xdMainActivityxd.folders.get(1).name);
        VideoFolder b = xdMainActivityxd.folders.get(2);
        // A folder's path is its full directory under storage's root, while its name is the last
        // segment.
        assertEquals(storage.getRoot().getPath() + "/b", b.path);
        assertEquals(2, b.videoCount);
        assertEquals(400, b.size);
        // Loading leaves exactly one back-stack entry, holding the fragment tagged VideosFragment.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("VideosFragment") instanceof VideosFragment);
    }

    @Test
    public void loadFinishingAfterARotationOrAStopShowsTheListOnceOnTheLiveScreen() {
        // Loads are queued instead of run, so they can finish after the activity is recreated or
        // stopped.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // recreate replaces the activity. Running the queued loads afterwards must put the list on
        // the new instance exactly once.
        ActivityController<xdMainActivityxd> rotated = Robolectric.buildActivity(xdMainActivityxd.class).setup().recreate();
        loads.forEach(Runnable::run);
        idle(100);
        assertEquals(1, rotated.get().getSupportFragmentManager().getBackStackEntryCount());

        loads.clear();
        // Here the loads run while the activity is stopped, and the list must be present once it
        // is started and resumed again.
        ActivityController<xdMainActivityxd> stopped = Robolectric.buildActivity(xdMainActivityxd.class).setup().pause().stop();
        loads.forEach(Runnable::run);
        idle(100);
        stopped.start().resume();
        assertTrue(stopped.get().getSupportFragmentManager().findFragmentByTag("VideosFragment") instanceof VideosFragment);
    }

    @Test
    public void backPopsAboveTheListAndShowsTheExitDialogOnIt() throws Exception {
        xdMainActivityxd main = startMain();
        // Folders pushes a second entry, and the home button pops back to the list.
        shadowOf(main).clickMenuItem(R.id.action_folders);
        idle(100);
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle(100);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        // Back from history returns to the list without the exit dialog. Only back on the list
        // itself shows the dialog, under the tag dialog.
        shadowOf(main).clickMenuItem(R.id.action_history);
        idle(100);
        main.onBackPressed();
        idle(100);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));

        main.onBackPressed();
        idle(100);
        DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(exit instanceof ExitDialogFragment);
        assertFalse(main.isFinishing());
        ((AlertDialog) exit.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionsMenuOpensPolicySharesAndExits() {
        xdMainActivityxd main = startMain();
        ShadowActivity screen = shadowOf(main);
        screen.clickMenuItem(R.id.action_policy);
        Intent policy = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNotNull(policy.getData());

        screen.clickMenuItem(R.id.action_share);
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits in the chooser's EXTRA_INTENT, so it is unwrapped before its
        // action and text are checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://"));

        screen.clickMenuItem(R.id.exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void popUpMenuExits() {
        xdMainActivityxd main = startMain();
        // The menu button shows a PopupWindow whose content is a ListView, and its item 0 exits.
        main.findViewById(R.id.menu_button).performClick();
        idle(100);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(null, 0, 0);
        assertTrue(main.isFinishing());
    }
}
