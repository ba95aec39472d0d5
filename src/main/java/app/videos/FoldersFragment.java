/*
 * Shows one row per VideoFolder from the main activity's shared static folder list. Each row has
 * two lines: the name, then the video count and a 1024-based size (1024 bytes reads 1.0 KiB). A
 * tap builds a VideosFragment with the folder's path and name as arguments and hands it to the
 * activity's pushFragment, with the path as the second argument. The list is read in
 * onViewCreated, so rows show the folders as they stood when the view was built.
 */
package app.videos;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.media.player.models.VideoFolder;
import com.utility.media.format.video.helpers.VideoUtils;
import com.zenlavex.tiktikvideoplayer.Activities.xdMainActivityxd;
import com.zenlavex.tiktikvideoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the folders that hold videos, each with its video count and size. A tap lists the
 * videos of that folder.
 */
public class FoldersFragment extends ListFragment {

    /**
     * Kept so onListItemClick can map a row position back to its folder, since the rows were built
     * in the same order.
     */
    List<VideoFolder> folders;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        folders = xdMainActivityxd.folders;
        List<String> rows = new ArrayList<>();
        for (VideoFolder folder : folders) {
            rows.add(folder.name + "\n" + folder.videoCount + " videos, "
                    + VideoUtils.formatSize(folder.size, false));
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((xdMainActivityxd) requireActivity()).setActionBarTitle(getString(R.string.folders));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        VideoFolder folder = folders.get(position);
        Bundle args = new Bundle();
        args.putString("folder_path", folder.path);
        args.putString("folder_name", folder.name);
        VideosFragment videosFragment = new VideosFragment();
        videosFragment.setArguments(args);
        ((xdMainActivityxd) requireActivity()).pushFragment(videosFragment, folder.path);
    }
}
