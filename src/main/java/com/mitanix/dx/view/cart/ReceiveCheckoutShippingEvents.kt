/*
 * Listens on the shared channel for CheckoutShippingEvent messages with a matching tag and passes
 * each one to a suspend callback. When active is true, each event goes through a new LiveData that
 * the lifecycle owner observes, and the callback is launched in the given scope. Otherwise the
 * callback runs directly inside the receiving loop.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.view.widget.pop.CheckoutShippingEvent
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.receiveCheckoutShippingEvents(
    lifecycleOwner: LifecycleOwner,
    tags: Array<String>,
    active: Boolean,
    scope: ChannelScope,
    block:  suspend CoroutineScope. (Any)->Unit
) {
    for (bus in channel.openSubscription()) {
        // An empty tags array accepts only blank tags. Otherwise the tag must be listed, so tags
        // ["a"] accepts "a" but rejects "".
        if (bus.event is CheckoutShippingEvent&& ((tags.isEmpty() && bus.tag.isBlank()) || tags.contains(bus.tag))) {
            if (active) {
                // LiveData delivers only while the owner is at least started, so delivery waits
                // for that state. Setting value must happen on the main thread.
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
