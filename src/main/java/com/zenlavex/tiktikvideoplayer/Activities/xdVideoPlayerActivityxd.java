package com.zenlavex.tiktikvideoplayer.Activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.media.player.models.VideoItem;
import com.utility.media.format.video.helpers.VideoUtils;
import com.zenlavex.tiktikvideoplayer.R;

import org.json.JSONArray;

import java.util.List;

/**
 * Plays the video at video_index of video_list (bundle video_info), then each next one of the
 * list; closes after the last. Each video played becomes the first entry of the saved list.
 */
public class xdVideoPlayerActivityxd extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    public VideoView videoView;
    public List<VideoItem> videos;
    public int index;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xd_activity_video_player_xd);
        Bundle info = getIntent().getBundleExtra("video_info");
        index = info.getInt("video_index");
        videos = (List<VideoItem>) info.getSerializable("video_list");

        videoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(this);
        play();
    }

    private void play() {
        VideoItem video = videos.get(index);
        saveToHistory(video);
        videoView.setVideoPath(video.path);
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        index++;
        if (index < videos.size()) {
            play();
        } else {
            finish();
        }
    }

    /** Puts the video first in the saved list, dropping an earlier entry of the same path. */
    private void saveToHistory(VideoItem video) {
        JSONArray array = new JSONArray();
        array.put(video.toJson());
        List<VideoItem> saved = VideoUtils.getSavedVideos(this);
        if (saved != null) {
            for (VideoItem savedItem : saved) {
                if (!video.path.equals(savedItem.path)) {
                    array.put(savedItem.toJson());
                }
            }
        }
        VideoUtils.saveVideos(this, array);
    }
}
