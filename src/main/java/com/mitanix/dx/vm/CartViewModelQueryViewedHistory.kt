package com.mitanix.dx.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal fun CartViewModel.queryViewedHistoryBlock(): suspend CoroutineScope.() -> Unit = {

    val data = allViewedHistory
    // The IO work finishes before data.value is assigned on the caller's context.
    val history = withContext(Dispatchers.IO) {
        viewedRepository.queryViewedHistory()
    }

    data.value = history

}
