// Replacement for PictureSelector 2.x PictureConfig: the request code the app compares against.
package com.luck.picture.lib.config

object PictureConfig {
    const val CHOOSE_REQUEST = 188
}
