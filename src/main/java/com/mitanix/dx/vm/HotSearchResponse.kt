/*
 * Suspends on the repository's hot-search-word call and returns its response unchanged, without
 * switching dispatcher here.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

class HotSearchResponse(
    private val model: HomeViewModel,
) {
    suspend fun fetch(): HttpResult<List<String>> =
        model.repository.getHotSearchWords()
}
