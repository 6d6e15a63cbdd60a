// Replacement for PictureSelector 2.x PictureMimeType: the media kinds the app asks for, written from its calls.
package com.luck.picture.lib.config

object PictureMimeType {
    @JvmStatic
    fun ofImage(): Int = 1
}
