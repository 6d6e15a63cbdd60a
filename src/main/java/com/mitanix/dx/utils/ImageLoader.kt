package com.mitanix.dx.utils

import android.content.Context
import android.widget.ImageView
import com.mitanix.dx.other.loadFromUrl

object ImageLoader {

    /**
     * Loads [url] into [imageView] with Glide; the view's own context is used.
     */
    fun load(context: Context?, url: String?, imageView: ImageView) {
        imageView.loadFromUrl(url ?: "")
    }
}
