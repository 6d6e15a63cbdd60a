/*
 * Loops over the channel subscription, passing Int events whose tag fits tags on to block. When
 * useLiveData is set, each event goes through a LiveData observed under owner, and block runs in a
 * coroutine launched in eventScope rather than in this loop.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveBus5(owner: LifecycleOwner, tags: Array<out String>, useLiveData: Boolean, eventScope: ChannelScope, block: suspend CoroutineScope.(event: Any?) -> Unit) {
    for (bus in channel.openSubscription()) {
        // Non-Int events are dropped first; with tags ["x", "y"], tag "y" passes and tag "z" is
        // skipped.
        if (bus.event is Int &&
            (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))){
            if (useLiveData) {
                // A fresh LiveData per event means its observer sees only that one value.
                val liveData = MutableLiveData<Any?>()
                liveData.observe(owner, object : Observer<Any?> {
                    override fun onChanged(obj: Any?) {
                        eventScope.launch {
                            block.invoke(this@launch, obj)
                        }
                    }
                })
                liveData.value = bus.event
            } else {
                // Suspends the loop here until block finishes with this event.
                block.invoke(this, bus.event)
            }
        }
    }
}
