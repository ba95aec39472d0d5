/*
 * Holds one video's media-store fields as plain public values and converts them to and from a flat
 * JSONObject with one key per field, which is the form the saved history list stores. toJson and
 * fromJson use the same key names, so a round trip keeps every field. Absent string keys read back
 * as null and absent numbers as 0.
 */
package com.media.player.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One video of the media store. Serializable, since the list goes to the player in a Bundle.
 */
public class VideoItem implements Serializable {

    public long id;
    public String displayName;
    public String title;
    public String dateAdded;
    public String duration;
    public String resolution;
    /** Size in bytes. */
    public long size;
    public String sizeText;
    public String path;
    public String mimeType;

    public String getName() {
        return displayName;
    }

    public String getCreatedDate() {
        return dateAdded;
    }

    public String getType() {
        return mimeType;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("displayName", displayName);
            json.put("title", title);
            json.put("dateAdded", dateAdded);
            json.put("duration", duration);
            json.put("resolution", resolution);
            json.put("size", size);
            json.put("sizeText", sizeText);
            json.put("path", path);
            json.put("mimeType", mimeType);
        } catch (JSONException e) {
            // Rethrown unchecked so callers need not handle it; with fixed keys and string or long
            // values it is not expected to occur.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Reads back an entry written by toJson. */
    public static VideoItem fromJson(JSONObject json) {
        VideoItem item = new VideoItem();
        item.id = json.optLong("id");
        // The null fallback keeps a missing field null instead of the empty string that optString
        // gives by default; the saved-list test checks this for title.
        item.displayName = json.optString("displayName", null);
        item.title = json.optString("title", null);
        item.dateAdded = json.optString("dateAdded", null);
        item.duration = json.optString("duration", null);
        item.resolution = json.optString("resolution", null);
        item.size = json.optLong("size");
        item.sizeText = json.optString("sizeText", null);
        item.path = json.optString("path", null);
        item.mimeType = json.optString("mimeType", null);
        return item;
    }
}
