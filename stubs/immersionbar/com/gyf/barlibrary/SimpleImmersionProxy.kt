// Replacement for ImmersionBar 2.x SimpleImmersionProxy: calls the owner's initImmersionBar when its fragment shows, written from the app's calls.
package com.gyf.barlibrary

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment

class SimpleImmersionProxy(fragment: Fragment) {
    private var fragment: Fragment? = fragment
    private val owner = fragment as? SimpleImmersionOwner
        ?: throw IllegalArgumentException("Fragment must implement SimpleImmersionOwner")
    private var activityCreated = false
    private var visible = true

    fun onActivityCreated(savedInstanceState: Bundle?) {
        activityCreated = true
        initIfShown()
    }

    fun setUserVisibleHint(isVisibleToUser: Boolean) {
        visible = isVisibleToUser
        initIfShown()
    }

    fun onHiddenChanged(hidden: Boolean) = setUserVisibleHint(!hidden)

    fun onConfigurationChanged(newConfig: Configuration) = initIfShown()

    fun onDestroy() {
        fragment = null
    }

    private fun initIfShown() {
        val f = fragment ?: return
        if (activityCreated && visible && !f.isHidden && f.activity != null && owner.immersionBarEnabled()) {
            owner.initImmersionBar()
        }
    }
}
