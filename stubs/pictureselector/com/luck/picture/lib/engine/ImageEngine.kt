// Replacement for PictureSelector 2.x ImageEngine: the image loader the app hands to the picker.
package com.luck.picture.lib.engine

import android.content.Context
import android.widget.ImageView

interface ImageEngine {
    fun loadImage(context: Context, url: String, imageView: ImageView)
}
