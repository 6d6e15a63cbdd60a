/*
 * Collects the channel subscription until it ends, filters it to Int events with a matching tag,
 * and hands each one to block. Delivery is either direct or through a new LiveData, bound to
 * owner's lifecycle, whose observer relaunches block in eventScope.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveBus4(owner: LifecycleOwner, tags: Array<out String>, useLiveData: Boolean, eventScope: ChannelScope, block: suspend CoroutineScope.(event: Any?) -> Unit) {
    for (bus in channel.openSubscription()) {
        // Blank-tagged events pass only when no tags are given; otherwise the tag must appear in
        // the array.
        if (bus.event is Int &&
            (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))){
            if (useLiveData) {
                val liveData = MutableLiveData<Any?>()
                liveData.observe(owner, object : Observer<Any?> {
                    override fun onChanged(obj: Any?) {
                        eventScope.launch {
                            block.invoke(this@launch, obj)
                        }
                    }
                })
                // Delivered to the observer when owner is at least started; LiveData's setValue
                // must run on the main thread.
                liveData.value = bus.event
            } else {
                block.invoke(this, bus.event)
            }
        }
    }
}
