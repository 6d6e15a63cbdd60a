/*
 * Adapts a LiveData Observer to a suspending block, passing each changed value to block inside a
 * coroutine started by scope.launch.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.Observer
import com.mitanix.dx.other.Bus
import com.mitanix.dx.other.ChannelScope
import kotlinx.coroutines.CoroutineScope

class CouponSelectObserver<T>(private val scope: ChannelScope,
                             private val block:suspend CoroutineScope.(Any?)->Unit, bus: Bus) : Observer<T> {

    override fun onChanged(t: T) {
        scope.launch { block(t) }
    }

}
