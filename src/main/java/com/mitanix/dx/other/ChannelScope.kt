/*
 * A lifecycle observer added at construction cancels the shared scope on the chosen event, and
 * launch starts children in that scope.
 */
package com.mitanix.dx.other

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs coroutines on the main thread until [owner] reaches [event], then cancels them.
 */
class ChannelScope(owner: LifecycleOwner, event: Lifecycle.Event) {
    /**
     * SupervisorJob keeps one failing child from cancelling the rest.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        owner.lifecycle.addObserver(LifecycleEventObserver { _, e -> if (e == event) scope.cancel() })
    }

    /**
     * Once the scope is cancelled, a launched block does not start.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
