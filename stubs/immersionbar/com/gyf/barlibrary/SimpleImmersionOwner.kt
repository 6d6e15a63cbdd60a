// Replacement for ImmersionBar 2.x SimpleImmersionOwner: a fragment that styles the bars itself, written from the app's calls.
package com.gyf.barlibrary

interface SimpleImmersionOwner {
    fun initImmersionBar()
    fun immersionBarEnabled(): Boolean
}
