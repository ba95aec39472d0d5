package com.zenlavex.tiktikvideoplayer.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of the video list layout.
 */
public class xdRecyclerViewxd extends RecyclerView {

    public xdRecyclerViewxd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
