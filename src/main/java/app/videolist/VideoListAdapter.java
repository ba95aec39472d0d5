/*
 * Feeds a RecyclerView with one row per VideoItem, filling title, duration, resolution and size
 * text and keeping a selection set keyed by adapter position. Thumbnails take two steps. Binding
 * starts a ThumbnailTask that resolves the file's Uri back to a path off the main thread, and the
 * task's onPostExecute hands that path to Picasso for the row's ImageView. Each holder keeps its
 * current task so a rebind can cancel the previous one, and recycling cancels Picasso's request
 * and puts the default image back.
 */
package app.videolist;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.diagnostics.logging.Logger;
import com.media.player.models.VideoItem;
import com.media.player.utils.FileUriHelper;
import com.zenlavex.tiktikvideoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Keys are adapter positions; onBindViewHolder paints a row as selected when its key maps to
	 * true, and a missing key reads as false.
	 */
	public SparseBooleanArray selectedItems = new SparseBooleanArray();
	public List<VideoItem> videos;
	public Context context;

	public VideoListAdapter(Context ctx, List<VideoItem> videos) {
		context = ctx;
		this.videos = videos;
	}

	// Creates the view holder for one video row
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new VideoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.xd_video_list_item_xd, parent, false));
    }

	// Binds the video at the given position to its row
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
		final VideoViewHolder holder = ((VideoViewHolder) v);
		// Any exception while binding, such as new File on a null path, is only logged, and the
		// row keeps whatever the holder showed before.
		try {
			VideoItem item = videos.get(position);
			holder.titleView.setText(item.title);
			holder.durationView.setText(item.duration);
			holder.resolutionView.setText(item.resolution);
			holder.sizeView.setText(item.sizeText);

			// The path is turned into a Uri here, and the task turns it back into a path on a
			// background thread.
			Uri uri = FileUriHelper.getUri(context, new File(item.path));

			ThumbnailParams params = new ThumbnailParams();
			params.uri = uri;
			params.thumbView = holder.thumbView;

			// A holder is rebound to other positions as the list scrolls. Cancelling the old task
			// makes its onPostExecute skip, so a slow lookup for the previous video cannot paint
			// its thumbnail over this one.
			if (holder.thumbnailTask == null) {
				holder.thumbnailTask = new ThumbnailTask();
			} else {
				holder.thumbnailTask.cancel(true);
				holder.thumbnailTask = new ThumbnailTask();
			}
			holder.thumbnailTask.execute(new ThumbnailParams[]{params});

			if (selectedItems.get(position, false)) {
				holder.itemLayout.setBackgroundResource(R.drawable.selected_item);
			} else {
				holder.itemLayout.setBackgroundResource(R.color.colorTransparent);
			}
		} catch (Exception e) {
			Logger.logError("xdVideosListAdapterxd", "onBindViewHolder", e);
		}
	}

	// Number of videos in the list
	@Override
	public int getItemCount() {
		return videos.size();
	}
	
	// Called when a row is recycled: cancels its pending thumbnail and shows the default image
	@Override
	public void onViewRecycled(RecyclerView.ViewHolder v) {
		VideoViewHolder holder = ((VideoViewHolder) v);
		super.onViewRecycled(holder);
    	Picasso.get().cancelRequest(holder.thumbView);
    	Picasso.get().load(R.drawable.default_video).into(holder.thumbView);
	}
	
	public int getSelectedCount() {
		return selectedItems.size();
	}
	
	/**
	 * Returns the stored positions in the array's ascending key order; an empty selection gives an
	 * empty list.
	 */
	public List<Integer> getSelectedPositions() {
		List<Integer> selections = new ArrayList<>(selectedItems.size());
	    for (int i = 0; i < selectedItems.size(); i++) {
	        selections.add(selectedItems.keyAt(i));
	    }
	    return selections; 
	}
	
	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView durationView;
		public ImageView thumbView;
		public TextView resolutionView;
		public TextView sizeView;
		public RelativeLayout itemLayout;
		/**
		 * The task last started for this holder, or null before the first bind; each bind replaces
		 * it.
		 */
		public ThumbnailTask thumbnailTask;

		public VideoViewHolder(View itemView) {
			super(itemView);
			CardView cardView = (CardView) itemView.findViewById(R.id.video_item);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.video_item_layout);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			durationView = (TextView) itemView.findViewById(R.id.tv_duration);
			resolutionView = (TextView) itemView.findViewById(R.id.tv_resolution);
			thumbView= (ImageView) itemView.findViewById(R.id.iv_video_thumb);
			sizeView = (TextView) itemView.findViewById(R.id.tv_size);
		}
	}
	
	public class ThumbnailParams {
		public Uri uri;
		public String path;
		public ImageView thumbView;
	}

	/**
	 * Raw AsyncTask: doInBackground receives the ThumbnailParams[] passed to execute and returns
	 * the same params with path filled in, which arrive as onPostExecute's result on the main
	 * thread.
	 */
	public class ThumbnailTask extends AsyncTask { 
		public void onPreExecute() {
		}
	
		public Object doInBackground(Object[] args) {
			ThumbnailParams params = ((ThumbnailParams[]) args)[0];
			params.path = FileUriHelper.getPath(context, params.uri);	
		
			return params;
		}
	
		public void onPostExecute(Object result) {
			ThumbnailParams params = ((ThumbnailParams) result);
			if (!isCancelled()) {
				Uri imageUri = null;
				// If path is null, new File throws, the trace is printed and imageUri stays null
				// when it is passed to Picasso.
				try {
					 imageUri = Uri.fromFile(new File(params.path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				RequestCreator request = Picasso.get().load(imageUri);
				// Use the default video image as placeholder while the thumbnail loads
				request.placeholder(R.drawable.default_video);
				request.into(params.thumbView);
			}
		}
	}
}
