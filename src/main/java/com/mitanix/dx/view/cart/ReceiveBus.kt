package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Suspends for as long as the subscription stays open; only String events whose tag matches are
 * handed to block.
 */
suspend fun CoroutineScope.receiveBus(
    owner: LifecycleOwner, tags: Array<String>, active: Boolean, scope: ChannelScope, block: (suspend CoroutineScope.(event: Any) -> Unit)
) {
    for (bus in channel.openSubscription()) {
        val event = bus.event
        val tag = bus.tag
        // With no tags only untagged events match; otherwise the tag must be listed
        if (event is String && ((tags.isEmpty() && tag.isBlank()) || tags.contains(tag))) {
            // When not active, block runs at once in this coroutine, whatever the owner's
            // lifecycle state.
            if (active) {
                // Delivered through LiveData so the owner's lifecycle decides when the block runs
                val liveData = MutableLiveData<Any>()
                liveData.observe(owner, Observer { scope.launch { block(it) } })
                liveData.value = event
            } else block(event)
        }
    }
}
