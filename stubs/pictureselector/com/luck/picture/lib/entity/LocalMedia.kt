// Replacement for PictureSelector 2.x LocalMedia: one picked image, written from the app's calls.
package com.luck.picture.lib.entity

class LocalMedia(var path: String) {
    var isCompressed: Boolean = false
    var compressPath: String = ""
}
