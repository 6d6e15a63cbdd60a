package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CartViewModel.queryViewedHistory() {

    val data = getAllViewedHistory()
    // The IO work finishes before data.value is assigned on the caller's context.
    val history = withContext(Dispatchers.IO) {
        viewedRepository.queryViewedHistory()
    }

    data.value = history

}
