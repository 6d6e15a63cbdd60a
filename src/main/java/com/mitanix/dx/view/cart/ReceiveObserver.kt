/*
 * Forwards each observed value into a coroutine launched in the handler's scope, where the
 * handler's block receives it.
 */
package com.mitanix.dx.view.cart

import androidx.lifecycle.Observer
import com.mitanix.dx.other.Bus
import kotlinx.coroutines.launch

class ReceiveObserver<T>(private val handler: ReceiveHandler, bus: Bus) : Observer<T> {

    override fun onChanged(t: T) {
        handler.scope.launch {
            handler.block(this, t)
        }
    }
}
