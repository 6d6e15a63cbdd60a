package com.mitanix.dx.view.cart

import kotlinx.coroutines.CoroutineScope

/**
 * The scope and block a ReceiveObserver runs each value with.
 */
class ReceiveHandler(val scope: CoroutineScope, val block: suspend CoroutineScope.(Any?) -> Unit)
