/*
 * Builds and drives a vertical list of videos, filling it from the main activity's shared list,
 * from a MediaStore query limited to one folder, or from the saved list, depending on the fragment
 * arguments. Taps and long presses are read by a gesture detector fed from the RecyclerView's
 * touch interception: a tap plays a video, and a long press opens a contextual action mode in
 * which taps toggle selection. The action mode offers details, play and delete. Delete removes
 * rows and saved entries at once, then deletes the media rows on a background task and asks the
 * host activity to reload its videos.
 */
package app.videos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utility.media.format.video.helpers.VideoUtils;
import com.diagnostics.logging.Logger;
import app.videolist.VideoListAdapter;
import com.media.player.utils.VideoLoader;
import com.media.player.models.VideoItem;

import com.zenlavex.tiktikvideoplayer.Activities.xdMainActivityxd;
import com.zenlavex.tiktikvideoplayer.Activities.xdVideoPlayerActivityxd;
import com.zenlavex.tiktikvideoplayer.R;
import com.zenlavex.tiktikvideoplayer.Utils.xdRecyclerViewxd;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * RecyclerView for videos
 */
public class VideosFragment extends Fragment implements RecyclerView.OnItemTouchListener,
        View.OnClickListener, ActionMode.Callback {

    /**
     * Fragment arguments, read once in onCreateView and read again in onResume, so both pick the
     * same source: null means all videos, a "history" string means saved videos, and anything else
     * means one folder.
     */
    Bundle bundle;
    /**
     * Backing list for the adapter and for the indices used by play, details and delete; it stays
     * an empty list if the saved-videos source returns null.
     */
    List<VideoItem> videos = new ArrayList<>();
    VideoListAdapter adapter;
    /**
     * Non-null only while selection mode is active; onClick and onLongPress branch on it, and
     * onDestroyActionMode resets it.
     */
    ActionMode mActionMode;
    xdRecyclerViewxd recyclerView;
    GestureDetectorCompat gestureDetector;
    Context context;
    View rootView;
    /**
     * Static, so it is shared by every instance of this fragment; onAttach sets it, and DeleteTask
     * reads it so that it can reach the host without holding the fragment.
     */
    private static WeakReference<xdMainActivityxd> activityRef;

    /**
     * Chooses the video source from the arguments, then wires the adapter, layout manager, touch
     * listener and gesture detector; the detector must exist before the first touch reaches
     * onInterceptTouchEvent.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.xd_fragment_videos_xd, container, false);

        // bundle
        bundle = getArguments();

        // loads videos
        if (bundle == null) {

            // all videos
            videos = xdMainActivityxd.videos;

        } else {
            // Arguments without "history" mean a folder view, which needs "folder_path" for the
            // query and "folder_name" for the title in onResume.
            if (bundle.getString("history") == null) {

                // folder videos
                VideoLoader loader = new VideoLoader(getActivity());
                String bFolder = bundle.getString("folder_path");
                List<VideoItem> items = new ArrayList<>();
                // The LIKE prefix also matches files in subfolders, for example "/sdcard/Movies"
                // matches both "/sdcard/Movies/a.mp4" and "/sdcard/Movies/Trips/b.mp4"; the parent
                // check below keeps only the first.
                String selection = MediaStore.Video.Media.DATA + " Like ?";
                String[] selectionArgs = {bFolder + "%"};
                // Newest first, so the folder list keeps the order of DATE_ADDED descending.
                String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";

                // Uses the loader's context and projection, so every column read below must be
                // present in that projection or getColumnIndexOrThrow throws.
                Cursor cursor = loader.context.getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, loader.projection,
                                selection, selectionArgs, sortOrder);

                // A null cursor skips the loop and leaves the folder list empty.
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor
                            .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    File file = new File(path);
                    // Case-insensitive match against the folder path, so only direct children of
                    // the folder are kept.
                    if (file.getParent().equalsIgnoreCase(bFolder)) {
                        VideoItem vi = new VideoItem();
                        vi.id = Long.parseLong(cursor
                                .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
                        vi.displayName = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                        vi.title = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        // DATE_ADDED is stored in seconds; multiplying by 1000 gives milliseconds
                        // for formatDate, so 1,500 becomes 1,500,000.
                        long milliSeconds = Long.parseLong(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED))) * 1000;
                        vi.dateAdded = VideoUtils.formatDate(milliSeconds);
                        vi.duration = VideoUtils.formatDuration(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                        vi.resolution = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                        vi.size = Long.parseLong(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                        vi.sizeText = VideoUtils.formatSize(Long.parseLong(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))), false);
                        vi.path = cursor
                                .getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        vi.mimeType = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                        items.add(vi);
                    }
                }
                // Closed once the loop ends.
                if (cursor != null)
                    cursor.close();
                videos = items;

            } else {

                // saved videos
                List<VideoItem> items = VideoUtils.getSavedVideos(context);
                // A null result keeps the current list, which is the initial empty one.
                if (items != null)
                    videos = items;

            }
        }

        // adapter
        adapter = new VideoListAdapter(context, videos);

        // RecyclerView
        recyclerView = rootView.findViewById(R.id.rv_videos);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Reports that item changes never alter the RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The fragment intercepts touches only to pass them to the gesture detector; items are not
        // given their own click listeners here.
        recyclerView.addOnItemTouchListener(this);

        // specific gesture
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());

        return rootView;
    }

    /**
     * Toggles the selected item
     *
     * @param position Position of selected item
     */
    private void toggleSelection(int position) {
        // Flips the flag for one position: a selected position is removed, an unselected one is
        // stored as true, and that row is redrawn.
        if (adapter.selectedItems.get(position, false)) {
            adapter.selectedItems.delete(position);
        } else {
            adapter.selectedItems.put(position, true);
        }
        adapter.notifyItemChanged(position);
        // The action mode title shows the new count, so this must run only while mActionMode is
        // non-null.
        mActionMode.setTitle(getResources().getString(R.string.selected_count,
                adapter.getSelectedCount()));
    }

    /**
     * Plays a video
     *
     * @param position Position of video in list
     */
    private void playVideo(int position) {
        // Skips taps when the fragment is detached or when the view has no adapter position
        // (RecyclerView.NO_POSITION is -1).
        if (isAdded() && position >= 0) {
            Intent videoIntent = new Intent(getActivity(), xdVideoPlayerActivityxd.class);
            if (videos.get(position).path != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("video_index", position);
                // The player receives the whole list and the start index, so it can move to other
                // videos in the same list; the list must be serializable at run time for this cast
                // to work.
                bundle.putSerializable("video_list", (Serializable) videos);
                videoIntent.putExtra("video_info", bundle);
                startActivity(videoIntent);
            }
        }
    }

    // Called when the action mode is created; startActionMode() was called
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        // The first item of this menu is the one whose visibility onPrepareActionMode changes.
        inflater.inflate(R.menu.menu_cab_videos, menu);
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With one selection the first menu item is shown, with more it is hidden; with zero
        // nothing changes, because onClick finishes the mode as soon as the count reaches zero.
        if (adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    // Called when the user selects a contextual menu item
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Snapshot of the selected positions, used by every case below and captured by the delete
        // dialog's button listener.
        List<Integer> selectedItems = adapter.getSelectedPositions();

        switch (item.getItemId()) {
            case R.id.menu_details:
                // One selection shows full metadata for that video; several show only the count
                // and summed size.
                if (adapter.getSelectedCount() == 1) {

                    // title
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                    mBuilder.setTitle("xdVideoxd Details");

                    // message
                    VideoItem current = videos.get(selectedItems.get(0));
                    String content = "Title : " + current.title
                            + "\n\nName : " + current.getName()
                            + "\n\nPath : " + current.path
                            + "\n\nCreated Date : " + current.getCreatedDate()
                            + "\n\nxdVideoxd Type : " + current.getType()
                            + "\n\nResolution : " + current.resolution
                            + "\n\nDuration : " + current.duration
                            + "\n\nxdSizexd : " + current.sizeText;
                    mBuilder.setMessage(content);
                    mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // show dialog
                    AlertDialog detailsDialog = mBuilder.create();
                    detailsDialog.show();

                } else {

                    // calculates total xdSizexd
                    long totalSize = 0;
                    // Sums raw byte sizes before formatting, for example 10 MB, 20 MB and 30 MB
                    // give one 60 MB total.
                    for (int i = selectedItems.size() - 1; i >= 0; i--) {
                        totalSize += videos.get(selectedItems.get(i)).size;
                    }

                    // title
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                    mBuilder.setTitle("xdVideoxd Details");

                    // message
                    String content = "Selected Videos : " + adapter.getSelectedCount()
                            + "\nTotal xdSizexd : " + VideoUtils.formatSize(totalSize, false);
                    mBuilder.setMessage(content);
                    mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // shows dialog
                    AlertDialog detailsDialog = mBuilder.create();
                    detailsDialog.show();

                }
                // Details leaves the action mode open and falls through to the false return.
                break;
            case R.id.menu_play:
                // Plays the first selected position.
                playVideo(selectedItems.get(0)); // play video
                return true;
            case R.id.menu_delete:
                // Without write permission the request is made and the click ends; the delete
                // dialog is not shown until the user chooses delete again after granting.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.
                        WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.
                            WRITE_EXTERNAL_STORAGE}, 1);

                    // logs when the permission is granted right away
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.
                            WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        Log.e("MYTAG", "Permission Granted");

                    // Returning here skips the delete dialog for this click.
                    return true;
                }

                // title
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.delete_video));

                // message
                builder.setMessage(getResources().getString(R.string.this_will_delete_video));

                // "no" dialog button
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // "yes" dialog button
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Media ids collected here are deleted later on a background thread, after
                        // the rows have left the list.
                        List<Long> ids = new ArrayList<>();

                        // deletes the selected videos
                        for (int i = selectedItems.size() - 1; i >= 0; i--) {
                            // Walks the selection from its end, so that when positions are in
                            // ascending order each removal leaves the earlier positions unchanged.
                            try {
                                int position = selectedItems.get(i);
                                // The id is read from the fragment list before the adapter list
                                // loses the item.
                                ids.add(videos.get(position).id);

                                // deletes item from the UI
                                VideoItem deleted = adapter.videos.remove(position);
                                adapter.notifyItemRemoved(position);

                                // deletes item from the saved list if present
                                // (the entry with the same path); each removal
                                // rewrites the whole saved array.
                                JSONArray array = new JSONArray();
                                // The saved list is reloaded for each deleted item, and it is
                                // rewritten only when one of its paths matched.
                                List<VideoItem> saved = VideoUtils.getSavedVideos(context);
                                boolean wasSaved = false;
                                if (saved != null) {
                                    for (VideoItem savedItem : saved) {
                                        if (savedItem.path.equals(deleted.path))
                                            wasSaved = true;
                                        else
                                            array.put(savedItem.toJson());
                                    }
                                    if (wasSaved)
                                        VideoUtils.saveVideos(context, array);
                                }

                            } catch (IndexOutOfBoundsException e) {
                                // An index past the end of the list is logged, and the loop goes
                                // on with the next selected position.
                                Logger.error("xdVideosFragmentxd", "Delete Dialog Builder On click", e);
                            }
                        }

                        // delete from device
                        DeleteTask deleteTask = new DeleteTask();
                        // Passes the whole id list as the single varargs element that
                        // doInBackground reads as lists[0].
                        deleteTask.execute(ids);

                        // ends selection mode: the selected positions no longer match the list
                        mode.finish();

                        // dismisses dialog
                        dialog.dismiss();

                    }
                });

                // Rows, saved entries and media are removed only from the positive button's
                // handler.
                builder.create().show();  // shows dialog

                // Returning true marks the click as handled for both the dialog path and the
                // permission path.
                return true;
            default:
                break;
        }
        // Unhandled items and the details case report that the click was not consumed.
        return false;
    }

    /**
     * Deleting videos from device in background thread
     */
    private class DeleteTask extends AsyncTask<List<Long>, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Deletes each id through the content resolver by building its content URI, and skips the
         * whole batch if the host activity is gone or finishing.
         */
        @SafeVarargs
        @Override
        protected final Void doInBackground(List<Long>... lists) {
            // The host is taken from the static weak reference, not from the fragment, so the task
            // can still find it after the fragment detaches.
            Activity mActivity = (Activity) getActivityRef().get();
            // checks whether activity is still running or not
            if (mActivity != null && !mActivity.isFinishing()) {
                VideoLoader loader = new VideoLoader(mActivity);
                for (long id : lists[0]) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            id);
                    // Deletion goes through MediaStore by row id, so each URI names one video row.
                    loader.context.getContentResolver().delete(uri, null, null);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // After deletion the main activity reloads its videos, and that reload is what
            // refreshes the shared list.
            Activity mActivity = (Activity) getActivityRef().get();
            // checks whether activity is still running or not
            if (mActivity != null && !mActivity.isFinishing()) {
                ((xdMainActivityxd) mActivity).loadVideos(true);
            }
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs on finish from any path (delete, empty selection, onStop, back), clearing selection
        // state and redrawing every row.
        mActionMode = null;
        adapter.selectedItems.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Clicking item of RecyclerView
     * @param view : item view
     */
    @Override
    public void onClick(View view) {
        // Also receives null from onSingleTapConfirmed when the tap hit no row; the id check
        // ignores anything but an item view.
        if (view != null && view.getId() == R.id.video_item) {
            final int pos = recyclerView.getChildAdapterPosition(view);

            // if in selection mode then select or remove item
            if (mActionMode != null) {
                toggleSelection(pos);
                mActionMode.invalidate(); // this will call onPrepareActionMode()
                // Deselecting the last item closes selection mode.
                if (adapter.getSelectedCount() == 0)  // finishes if none item selected
                    mActionMode.finish();

            } else // play the video
                playVideo(pos);

        }
    }

    /**
     * Every touch is passed to the gesture detector, and false is returned so the RecyclerView
     * still scrolls and handles touches normally.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView,
                                         @NonNull MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {

    }

    /**
     * Gesture controller
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Starts selection mode and selects the pressed video
         * @param e: motion event
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses on empty space, or while selection mode is already active, are ignored.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

            // selects the pressed video
            if (mActionMode == null && view != null) {

                // enables action mode
                mActionMode = getActivity().startActionMode(VideosFragment.this);
                // The action mode must already be stored, because toggleSelection sets its title.
                toggleSelection(recyclerView.getChildAdapterPosition(view)); // selects
                super.onLongPress(e);
            }
        }

        /**
         * Handles a single tap like a click on the item under it
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed single taps are routed to onClick with the row under the finger, so a long
            // press is not also taken as a tap.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            onClick(view);
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing the mode here triggers onDestroyActionMode, so the selection does not survive
        // the fragment being stopped.
        if (mActionMode != null) // remove selection mode
            mActionMode.finish();
    }

    /**
     * Sets the host's action bar title from the same argument keys that chose the video source in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        // adds title to MainActivity
        if (bundle == null) {
            ((xdMainActivityxd) getActivity())
                    .setActionBarTitle(getResources().getString(R.string.home));
        } else {
            // Folder views use the "folder_name" argument; saved views use the history string
            // resource.
            if (bundle.getString("history") == null) {
                ((xdMainActivityxd) getActivity())
                        .setActionBarTitle(bundle.getString("folder_name"));
            } else {
                ((xdMainActivityxd) getActivity())
                        .setActionBarTitle(context.getResources()
                                .getString(R.string.history));
            }
        }
    }

    /**
     * Gets activity reference of this fragment
     *
     * @return Activity reference
     */
    public static WeakReference getActivityRef() {
        // Raw type, so callers cast what get() returns; it stays null until some instance has been
        // attached.
        return activityRef;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is cast to the main activity; any other host type throws, is logged, and
            // leaves the previous reference in place.
            activityRef = new WeakReference<>((xdMainActivityxd) getActivity());
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
