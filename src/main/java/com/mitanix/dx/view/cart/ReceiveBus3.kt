/*
 * Reads every message from the opened channel subscription, keeps Int events whose tag matches,
 * and passes each to block. It calls block directly inside the loop, or through a LiveData
 * observed by owner that launches block in eventScope.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveBus3(owner: LifecycleOwner, tags: Array<out String>, useLiveData: Boolean, eventScope: ChannelScope, block: suspend CoroutineScope.(event: Any?) -> Unit) {
    for (bus in channel.openSubscription()) {
        // An empty tags array accepts only blank-tag events; e.g. tags ["a"] skips tag "" and "b"
        // but takes "a".
        if (bus.event is Int &&
            (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))){
            if (useLiveData) {
                val liveData = MutableLiveData<Any?>()
                liveData.observe(owner,  object : Observer<Any?> {
                    override fun onChanged(obj: Any?) {
                        eventScope.launch {
                            block.invoke(this@launch, obj)
                        }
                    }
                })
                liveData.value = bus.event
            } else {
                // Runs inline, so the next event is not read until block returns.
                block.invoke(this, bus.event)
            }
        }
    }
}
