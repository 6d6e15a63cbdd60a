/*
 * Listens on the shared channel for CheckoutShippingEvent values, filters them by tag and hands
 * each match to block, either inline or through a single-use LiveData bound to owner.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.view.widget.pop.CheckoutShippingEvent
import kotlinx.coroutines.CoroutineScope

 suspend fun CoroutineScope.receiveCheckoutShipping(owner: LifecycleOwner,
                           tags:Array<out String>,
                           active: Boolean = false,
                           scope: ChannelScope,
                           block: suspend CoroutineScope.(Any?) -> Unit){
     // Each call opens its own subscription and loops until the channel closes or this coroutine
     // is cancelled, skipping events of other types.
     for (bus in channel.openSubscription()) {
         if(bus.event is CheckoutShippingEvent){
             // Untagged receivers take untagged events; tagged receivers take events with a matching tag
             if ((tags.isEmpty() && bus.tag.isBlank()) || tags.contains(bus.tag)) {
                 // LiveData observe and value assignment must run on the main thread, so active
                 // delivery needs a main-thread dispatcher.
                 if (active){
                     // Deliver through LiveData so the block follows the owner's lifecycle
                     MutableLiveData<Any>().apply {
                         observe(owner, Observer<Any> { scope.launch { block(it) } })
                         value = bus.event
                     }
                 } else{
                     // Runs inline, so the next event is not received until block returns.
                     this.block(bus.event)
                 }
             }
         }

     }
 }
