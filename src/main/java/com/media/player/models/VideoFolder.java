package com.media.player.models;

/**
 * A folder holding videos. Equal by path, so that grouping through contains and indexOf finds
 * the folder a video belongs to.
 */
public class VideoFolder {

    public String name;
    public String path;
    public int videoCount;
    /** Summed size of its videos in bytes. */
    public long size;

    public void incrementCount() {
        videoCount++;
    }

    public void addSize(long bytes) {
        size += bytes;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VideoFolder && path != null && path.equals(((VideoFolder) other).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
