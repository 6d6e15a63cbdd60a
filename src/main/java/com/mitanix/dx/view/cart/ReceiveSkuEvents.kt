/*
 * Listens on the shared channel for SkuEvent messages with a matching tag and gives each one to a
 * suspend callback. When active is true, the event is routed through a lifecycle-observed LiveData
 * and the callback is launched in the channel scope. When false, the callback is awaited inline
 * before the next message is read.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.view.widget.pop.SkuEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveSkuEvents(
    lifecycleOwner: LifecycleOwner,
    tags: Array<String>,
    active: Boolean,
    scope: ChannelScope,
    block:  suspend CoroutineScope. (Any)->Unit
) {
    for (bus in channel.openSubscription()) {
        // The tag rule is the same as for checkout shipping events: an empty array matches only a
        // blank tag.
        if (bus.event is SkuEvent && ((tags.isEmpty() && bus.tag.isBlank()) || tags.contains(bus.tag))) {
            if (active) {
                // Each event gets its own LiveData, so delivery waits for the owner to be started.
                // The value assignment requires the main thread.
                MutableLiveData<Any>().apply {
                    observe(lifecycleOwner, Observer {
                        scope.launch {
                            block(it)
                        }
                    })
                }.also {
                    it.value = bus.event
                }
            } else {
                block(bus.event)
            }
        }
    }
}
