package com.mitanix.dx.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun CartViewModel.queryViewedHistoryBlock(): suspend CoroutineScope.() -> Unit = {
    // The IO work finishes before allViewedHistory.value is assigned on the caller's context.
    val history = withContext(Dispatchers.IO) {
        viewedRepository.queryViewedHistory()
    }

    allViewedHistory.value = history

}
