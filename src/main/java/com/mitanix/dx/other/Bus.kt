@file:OptIn(ObsoleteCoroutinesApi::class)

package com.mitanix.dx.other

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.coroutineContext

/**
 * One event on the app-wide bus. A blank tag marks an untagged event.
 */
data class Bus(val event: Any, val tag: String)

@Suppress("DEPRECATION")
private class BusChannel(private val bus: BroadcastChannel<Bus>) : BroadcastChannel<Bus> by bus {
    // A subscription is cancelled once the coroutine reading it ends, so a closed screen does not
    // leave a full buffer behind that would make every later send fail.
    override fun openSubscription(): ReceiveChannel<Bus> {
        val sub = bus.openSubscription()
        return object : ReceiveChannel<Bus> by sub {
            override fun iterator() = object : ChannelIterator<Bus> {
                private val it = sub.iterator()
                private var bound = false
                override suspend fun hasNext(): Boolean {
                    if (!bound) {
                        bound = true
                        coroutineContext[Job]?.invokeOnCompletion { sub.cancel() }
                    }
                    return it.hasNext()
                }

                override fun next() = it.next()
            }
        }
    }
}

/**
 * The app-wide event bus.
 */
@Suppress("DEPRECATION")
val channel: BroadcastChannel<Bus> = BusChannel(BroadcastChannel(Channel.BUFFERED))

/**
 * Posts [event] under [tag]; a blank tag makes it an untagged event.
 */
fun send(event: Any, tag: String = "") {
    channel.trySend(Bus(event, tag))
}

@JvmName("sendEvent")
fun Any.send(tag: String = "") = send(this, tag)

/**
 * Posts a tag-only event; its payload is an empty String.
 */
fun sendTag(tag: String) = send("", tag)

/**
 * Runs [block] for each bus event that passes [accept] and whose tag is listed in [tags] (no tags:
 * only untagged events) until this owner is destroyed. With [active], delivery goes through a
 * LiveData, so it waits until the owner is at least started.
 */
@PublishedApi
internal fun <T> LifecycleOwner.receiveBus(
    active: Boolean, tags: Array<out String>, accept: (Any) -> Boolean, block: suspend CoroutineScope.(T) -> Unit
) {
    val scope = ChannelScope(this, Lifecycle.Event.ON_DESTROY)
    scope.launch {
        for (bus in channel.openSubscription()) {
            if (accept(bus.event) && (tags.isEmpty() && bus.tag.isBlank() || tags.contains(bus.tag))) {
                @Suppress("UNCHECKED_CAST")
                val event = bus.event as T
                if (active) {
                    val data = MutableLiveData<T>()
                    data.observe(this@receiveBus, Observer { scope.launch { block(it) } })
                    data.value = event
                } else {
                    block(event)
                }
            }
        }
    }
}

inline fun <reified T> LifecycleOwner.receive(
    active: Boolean = false, vararg tags: String, noinline block: suspend CoroutineScope.(T) -> Unit
) = receiveBus(active, tags, { it is T }, block)

inline fun <reified T> LifecycleOwner.receive(
    tag: String, active: Boolean = false, noinline block: suspend CoroutineScope.(T) -> Unit
) = receiveBus(active, arrayOf(tag), { it is T }, block)

/**
 * Receives tag-only events (String payloads) posted under one of [topics].
 */
fun LifecycleOwner.receiveTag(active: Boolean, vararg topics: String, block: suspend CoroutineScope.(String) -> Unit) =
    receiveTag(active, arrayOf(*topics), block)

@JvmName("receiveTags")
fun LifecycleOwner.receiveTag(active: Boolean, tags: Array<String>, block: suspend CoroutineScope.(String) -> Unit) =
    receiveBus(active, tags, { it is String }, block)
