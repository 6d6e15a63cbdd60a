/*
 * Receives CouponSelectEvent values from the shared channel, keeps those whose tag fits, and
 * delivers them inline or through a single-use LiveData watched by CouponSelectObserver.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.other.ChannelScope
import com.mitanix.dx.other.channel
import com.mitanix.dx.view.widget.pop.CouponSelectEvent
import kotlinx.coroutines.CoroutineScope

 suspend fun CoroutineScope.receiveCouponSelect(owner: LifecycleOwner,
                                                              tags:Array<out String>,
                                                              active: Boolean = false,
                                                              scope: ChannelScope,
                                                              block: suspend CoroutineScope.(Any?) -> Unit){
     for (bus in channel.openSubscription()) {
         // With tags ["a"], an event tagged "a" passes and one tagged "" is dropped; with no tags,
         // only blank-tagged events pass.
         if(bus.event is CouponSelectEvent){
             // Untagged receivers take untagged events; tagged receivers take events with a matching tag
             if ((tags.isEmpty() && bus.tag.isBlank()) || tags.contains(bus.tag)) {
                 if (active){
                     // Deliver through LiveData so the block follows the owner's lifecycle
                     MutableLiveData<Any>().apply {
                         // Setting value below reaches the observer at once if owner is at least
                         // STARTED, otherwise once it starts.
                         observe(owner, CouponSelectObserver(scope, block, bus))
                         value = bus.event
                     }
                 } else{
                     // Inline call, so the loop waits for block before taking the next event.
                     this.block(bus.event)
                 }
             }
         }

     }
 }
