/*
 * Stores the word list of a held hot-search response in model.mWord each time run is called.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

class HotSearchSuccess(
    private val model: HomeViewModel,
    private val response: HttpResult<List<String>>,
) {
    /**
     * Main thread only.
     */
    fun run() {
        model.mWord.value = response.data
    }
}
