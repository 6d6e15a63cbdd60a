/*
 * Runs viewedRepository.queryViewedHistory on the IO dispatcher and returns its result in the
 * caller's context.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DetailViewModel.queryViewedHistoryInner() = withContext(Dispatchers.IO){
    viewedRepository.queryViewedHistory()
}
