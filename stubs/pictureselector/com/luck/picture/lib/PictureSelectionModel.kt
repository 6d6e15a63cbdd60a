// Replacement for PictureSelector 2.x PictureSelectionModel: the option chain ending in forResult, written from the app's calls.
package com.luck.picture.lib

import android.content.Intent
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.engine.ImageEngine

class PictureSelectionModel internal constructor(private val selector: PictureSelector, mimeType: Int) {
    private val type = if (mimeType == PictureMimeType.ofImage()) "image/*" else "*/*"
    private var maxSelectNum = 9
    private var compress = false
    private var crop = false
    private var aspectX = 0
    private var aspectY = 0

    fun maxSelectNum(num: Int) = apply { maxSelectNum = num }
    fun compress(enable: Boolean) = apply { compress = enable }
    fun enableCrop(enable: Boolean) = apply { crop = enable }
    fun withAspectRatio(x: Int, y: Int) = apply { aspectX = x; aspectY = y }

    // Settings of the library's own grid, preview and crop screens, which the system picker has not.
    fun imageSpanCount(count: Int) = this
    fun previewImage(enable: Boolean) = this
    fun loadImageEngine(engine: ImageEngine) = this
    fun isCamera(enable: Boolean) = this
    fun hideBottomControls(hide: Boolean) = this
    fun freeStyleCropEnabled(enable: Boolean) = this
    fun circleDimmedLayer(enable: Boolean) = this
    fun showCropFrame(show: Boolean) = this
    fun showCropGrid(show: Boolean) = this
    fun rotateEnabled(enable: Boolean) = this

    @Suppress("DEPRECATION")
    fun forResult(requestCode: Int) {
        // This opens the system GET_CONTENT picker rather than the library's own gallery and uCrop
        // screens; EXTRA_ALLOW_MULTIPLE only permits several files and sets no upper count, so
        // maxSelectNum and the crop ratio travel in the pending Request instead.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1)
        val ratio = if (crop && aspectX > 0 && aspectY > 0) aspectX.toFloat() / aspectY else 0f
        PictureSelector.pending = PictureSelector.Request(selector.activity.applicationContext, maxSelectNum, compress, ratio)
        val fragment = selector.fragment
        if (fragment != null) fragment.startActivityForResult(intent, requestCode)
        else selector.activity.startActivityForResult(intent, requestCode)
    }
}
