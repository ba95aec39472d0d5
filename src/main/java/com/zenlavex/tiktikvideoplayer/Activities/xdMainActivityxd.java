/*
 * Hosts the video browser. On creation it shows a banner ad, then loads nothing until it holds
 * both storage read access and access to write system settings, asking for whichever is missing.
 * Once both are held, LoadVideosTask reads every video from MediaStore on a background thread,
 * groups them by parent directory into sorted folders, publishes both lists through static fields
 * and pushes the list fragment. The permission flow runs through checkPermissions,
 * onRequestPermissionsResult and onActivityResult, and each of them calls loadVideos(false) once
 * access is complete. Back and up pop fragment back-stack entries while more than one remains.
 */
package com.zenlavex.tiktikvideoplayer.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.diagnostics.logging.Logger;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import app.videos.ExitDialogFragment;
import app.videos.FoldersFragment;
import app.videos.VideosFragment;
import com.media.player.models.VideoFolder;
import com.media.player.models.VideoItem;
import com.media.player.utils.VideoLoader;
import com.utility.media.format.video.helpers.VideoUtils;
import com.zenlavex.tiktikvideoplayer.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class xdMainActivityxd extends AppCompatActivity {

	public AdView adView;
	/**
	 * Static so the loaded lists outlive this instance and can be read without a reference to it;
	 * LoadVideosTask replaces each list whole rather than editing it.
	 */
	public static List<VideoFolder> folders = new ArrayList<VideoFolder>();
	public static List<VideoItem> videos = new ArrayList<VideoItem>();

	/**
	 * Set in onCreate to the newest instance. The weak reference keeps this static field from
	 * holding a finished activity in memory, and LoadVideosTask compares against it to tell
	 * whether its own activity is still current.
	 */
	public static WeakReference<xdMainActivityxd> instance = null;

	@Override
	public void onBackPressed() {
		FragmentManager fm = this.getSupportFragmentManager();

		// The first entry is the list fragment pushed after loading, so popping only happens when
		// there is an earlier screen to return to. For example, the list followed by folders gives
		// two entries, and back returns to the list. With one entry or none, the exit dialog is
		// shown instead.
		if (fm.getBackStackEntryCount() > 1) {
			Log.i("xdMainActivityxd", "popping backstack");
			fm.popBackStack();
		} else {

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Create and show the dialog.

			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			// Removing an earlier "dialog" fragment in the same transaction keeps at most one of
			// them. addToBackStack records the dialog's transaction so that popping the stack
			// removes it again.
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			DialogFragment exitFrag = new ExitDialogFragment();
			exitFrag.show(ft, "dialog");
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.xd_activity_main_xd);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);

		getSupportActionBar().setTitle("HD xdVideoxd Player");
		adView = new AdView(this, getString(R.string.banner_palcement), AdSize.BANNER_HEIGHT_50);

		LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

		adContainer.addView(adView);


		adView.loadAd();

		// Set before checkPermissions because that call can start LoadVideosTask at once, and the
		// task's onPostExecute reads this reference.
		instance = new WeakReference<xdMainActivityxd>(this);
		checkPermissions(xdMainActivityxd.this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		FragmentManager fm;
		switch (item.getItemId()) {

		case android.R.id.home:

			fm = this.getSupportFragmentManager();

			// Uses the same threshold as onBackPressed, but with one entry or none it falls back
			// to the superclass's back handling rather than the exit dialog.
			if (fm.getBackStackEntryCount() > 1) {
				Log.i("xdMainActivityxd", "popping backstack");
				fm.popBackStack();
			} else {
				Log.i("xdMainActivityxd", "nothing on backstack, calling super");
				super.onBackPressed();
			}

			return true;

		case R.id.action_policy:
			Intent browserIntent1 = new Intent();
			browserIntent1.setAction(Intent.ACTION_VIEW);
			browserIntent1.addCategory(Intent.CATEGORY_BROWSABLE);
			browserIntent1.setData(Uri.parse("https://privacy-policy.example/"));
			startActivity(browserIntent1);

			return true;

		case R.id.action_share:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=APP_PACKAGE_ID");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share link using"));
			return true;

		case R.id.exit:
			finish();
			return true;

		case R.id.action_folders:
			pushFragment(new FoldersFragment(), FoldersFragment.class.getSimpleName());
			return true;

		case R.id.action_history:
			// The same VideosFragment class is pushed here with a "history" argument and tag,
			// unlike the one without arguments that is pushed after loading.
			Bundle args = new Bundle();
			args.putString("history", "history");
			VideosFragment historyFragment = new VideosFragment();
			historyFragment.setArguments(args);
			pushFragment(historyFragment, "history");
			return true;

		default:
			return false;
		}
	}

	/**
	 * Shows the fragment in the container and puts it on the back stack under the tag, so back
	 * and up return to the screen below.
	 */
	public void pushFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, fragment, tag).addToBackStack(tag).commit();
	}

	public void showPopUpMenu(View view) {

		PopupMenu popup = new PopupMenu(xdMainActivityxd.this, view);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {

				case R.id.exit:
					finish();
					return true;

				default:
					return false;
				}
			}
		});

		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.pop_up_menu, popup.getMenu());
		popup.show();

	}

	public void checkPermissions(final Activity activity) {

		// From API 23 on, Settings.System.canWrite gives the answer; below it, write access is
		// judged from whether WRITE_SETTINGS is granted.
		boolean settingsCanWrite = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			settingsCanWrite = Settings.System.canWrite(activity);
		} else {
			if (ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED)
				settingsCanWrite = true;

		}

		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// Storage comes first. Without it, both storage permissions are requested under code 1 and
		// onRequestPermissionsResult continues. Only when storage is granted but settings are not
		// writable does the code ask for settings access under code 113.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED
				&& settingsCanWrite) {
			loadVideos(false);
		} else if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			// You can directly ask for the permission.
			ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		} else if (!settingsCanWrite) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_WRITE_SETTINGS);
				activity.startActivityForResult(intent, 113);
			} else {
				ActivityCompat.requestPermissions(activity,
						new String[] { Manifest.permission.WRITE_SETTINGS },
						113);
			}
		}
	}

	public void setActionBarTitle(String title) {
		if (title != null && getSupportActionBar() != null)
			getSupportActionBar().setTitle(title);
	}

	/**
	 * With suppressNavigation true, only the static lists are refreshed and no fragment is pushed;
	 * every call in this class passes false.
	 */
	public void loadVideos(boolean suppressNavigation) {
		new LoadVideosTask().execute(new Boolean[] { suppressNavigation });
	}

	public class LoadVideosTask extends AsyncTask {

		/**
		 * Written from execute's argument in doInBackground and read in onPostExecute, which
		 * AsyncTask runs after doInBackground completes.
		 */
		public boolean suppressNavigation;

		public class FolderComparator implements Comparator {
			public int compare(Object arg0, Object arg1) {
				return ((VideoFolder) arg0).name.compareTo(((VideoFolder) arg1).name);
			}
		}

		public void onPreExecute() {
		}

		public Object doInBackground(Object[] args) {
			suppressNavigation = ((Boolean[]) args)[0];
			VideoLoader videoLoader = new VideoLoader(xdMainActivityxd.this);
			// Query all videos on external storage, newest first
			Cursor cursor = videoLoader.context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoLoader.projection, null, null, "date_added DESC");
			if (cursor != null) {
				List<VideoItem> loaded = new ArrayList<VideoItem>();
				while (cursor.moveToNext()) {
					VideoItem item = new VideoItem();
					item.id = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
					item.displayName = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
					item.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					// date_added is stored in seconds, so it is multiplied by 1000 to get
					// milliseconds; for example, 86,400 becomes 86,400,000.
					item.dateAdded = VideoUtils.formatDate(
							Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date_added"))) * 1000L);
					// Only the duration is guarded: if formatting fails, the error is logged,
					// item.duration is left unset by this loop, and the video is still added.
					try {
						item.duration = VideoUtils.formatDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
					} catch (Exception e) {
						Logger.logError("xdVideosAndFoldersUtilityxd Duration"
								+ cursor.getColumnIndexOrThrow("duration"), "", e);
					}
					item.resolution = cursor.getString(cursor.getColumnIndexOrThrow("resolution"));
					item.size = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_size")));
					item.sizeText = VideoUtils.formatSize(
							Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_size"))), false);
					item.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
					item.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
					loaded.add(item);
				}
				videoLoader.videos = loaded;
				cursor.close();
			}
			// If the query returned null, videoLoader.videos is left as the loader built it and is
			// published as is.
			videos = videoLoader.videos;

			// A local list that shadows the static field; it is filled and sorted completely
			// before being assigned to it.
			List<VideoFolder> folders = new ArrayList<VideoFolder>();
			for (VideoItem video : videoLoader.videos) {
				String folderPath = new File(video.path).getParent();
				String name = new File(folderPath).getName();

				VideoFolder folder = new VideoFolder();
				folder.name = name;
				folder.path = folderPath;
				folder.incrementCount();
				folder.addSize(video.size);
				// contains and indexOf go through VideoFolder.equals, so that method decides which
				// videos share a folder. A new folder enters the list with this video already
				// counted; otherwise incrementCount and addSize are applied to the matching entry.
				if (!folders.contains(folder))
					folders.add(folder);
				else {
					folders.get(folders.indexOf(folder)).incrementCount();
					folders.get(folders.indexOf(folder)).addSize(video.size);
				}
			}

			// Sorted by name with String.compareTo, which is case-sensitive, so "Zoo" sorts before
			// "apple".
			// Sorted before it is published, so readers only see the sorted list.
			Collections.sort(folders, new FolderComparator());
			xdMainActivityxd.folders = folders;

			return null;
		}

		public void onPostExecute(Object result) {

			// The activity may have finished while loading. The fragment transaction is then
			// skipped.
			// The same holds when a new instance (e.g. after rotation) has replaced this one.
			Activity activity = xdMainActivityxd.instance.get();
			if (activity != xdMainActivityxd.this || activity.isFinishing())
				return;

			if (!suppressNavigation) {
				// The list fragment goes on the back stack under its class name. onBackPressed and
				// the home button count these entries to decide between popping and exiting.
				// The screen may have stopped while loading; the list is then shown when it comes back.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragmentContainer,
						new VideosFragment(), VideosFragment.class
								.getSimpleName());
				ft.addToBackStack(VideosFragment.class.getSimpleName());

				ft.commitAllowingStateLoss();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,
		        resultCode, data);
		// Code 113 reaches this method only from the API 23+ branches that call
		// startActivityForResult. Because requestCode is tested first, canWrite, which
		// @SuppressLint lets through, is only called on those versions. A refusal shows a toast
		// and loads nothing.
		if (requestCode == 113 && Settings.System.canWrite(this)) {
		    Log.d("TAG", "CODE_WRITE_SETTINGS_PERMISSION success");
		         loadVideos(false);
		} else if (requestCode == 113 && !Settings.System.canWrite(this)) {
		         Toast.makeText(this, "App need write setting permission work properly.", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		// Releases the banner created in onCreate; the null check covers an onCreate that stopped
		// before creating it.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This handler serves both code 1 and the code 113 request made below API 23, and it
		// checks only the first result, which for code 1 is READ_EXTERNAL_STORAGE. A denial does
		// nothing, so videos stay unloaded until onCreate runs checkPermissions again. An empty
		// result, as when the request is interrupted, is only logged.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				boolean settingsCanWrite = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					settingsCanWrite = Settings.System.canWrite(this);
				} else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
					settingsCanWrite = true;
				}

				// Storage is now granted, so this repeats the settings step of checkPermissions:
				// it asks for settings access under code 113, or loads at once if settings are
				// already writable.
				if (!settingsCanWrite) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						startActivityForResult(intent, 113);
					} else {
						ActivityCompat.requestPermissions(this,
								new String[] { Manifest.permission.WRITE_SETTINGS },
								113);
					}
				} else {
					loadVideos(false);
				}
			}
		} else
			Logger.log("xdMainActivityxd onRequestPermissionsResult grantResults is 0");	
	}

	@Override
	public void onResume() {
		super.onResume();

	}
}
