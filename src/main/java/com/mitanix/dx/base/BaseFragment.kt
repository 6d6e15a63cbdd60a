/*
 * Base fragment that inflates the layout named by subclasses, passes lifecycle and visibility
 * callbacks to a SimpleImmersionProxy, and drives loading through lazyLoad. onViewCreated fetches
 * the Firebase Analytics instance and subscribes to the shared channel for a Boolean "isConnected"
 * event. It then calls initVM and initView in that order. lazyLoad runs on the first onResume and
 * again for each true connection event.
 */
package com.mitanix.dx.base

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.utils.Preference
import com.google.firebase.analytics.FirebaseAnalytics
import com.gyf.barlibrary.SimpleImmersionOwner
import com.gyf.barlibrary.SimpleImmersionProxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi

abstract class BaseFragment : Fragment(), SimpleImmersionOwner {
    private var hasLoadData = false
    private var isViewPrepare = false
    private val mSimpleImmersionProxy = SimpleImmersionProxy(this)
    var isLogin by Preference("login", false)
        protected set

    lateinit var fireBaseAnalytics: FirebaseAnalytics

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mSimpleImmersionProxy.onActivityCreated(savedInstanceState);
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mSimpleImmersionProxy.onConfigurationChanged(newConfig);
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false)
    }


    override fun onDestroy() {
        mSimpleImmersionProxy.onDestroy()
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mSimpleImmersionProxy.onHiddenChanged(hidden);
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        mSimpleImmersionProxy.setUserVisibleHint(isVisibleToUser)
    }

    abstract fun getLayoutResId(): Int


    override fun onResume() {
        super.onResume()
        // hasLoadData is never reset, so later resumes skip this; any reload after the first comes
        // only from the connection event.
        if (!hasLoadData) {
            lazyLoad()
            hasLoadData = true
        }
    }

    @ExperimentalCoroutinesApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        isViewPrepare = true
        fireBaseAnalytics = FirebaseAnalytics.getInstance(view.context)
        // Reload when a Boolean "isConnected" event arrives on the bus and is true
        val tags = arrayOf("isConnected")
        val block: suspend CoroutineScope.(Boolean) -> Unit = { isConnected ->
            if (isConnected) {
                lazyLoad()
            }
        }
        val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
        scope.launch {
            for (bus in channel.openSubscription()) {
                // Because tags holds one entry, isEmpty is false. Only events tagged "isConnected"
                // with a Boolean payload pass, and an event with a blank tag is dropped.
                if (bus.event is Boolean && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                    // The value goes through a LiveData observed with this fragment as owner, so
                    // the block is delivered only once the fragment is at least started. A new
                    // LiveData and observer are made for each event.
                    val data = MutableLiveData<Boolean>()
                    data.observe(this@BaseFragment, Observer {
                        scope.launch { block(this, it) }
                    })
                    data.value = bus.event as Boolean
                }
            }
        }

        // initVM runs before initView so that subclasses can use the ViewModel while setting up
        // views.
        initVM()
        initView()
        super.onViewCreated(view, savedInstanceState)
    }

    open fun initVM() {}
    abstract fun initView()
    abstract fun lazyLoad()
}
