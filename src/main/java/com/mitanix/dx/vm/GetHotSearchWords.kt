/*
 * Loads hot search words from the repository on the IO dispatcher, then hands the response to
 * executeResponse.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeViewModel.getHotSearchWords() {
    val result = withContext(Dispatchers.IO) {
        repository.getHotSearchWords()
    }
    // Runs back on the caller's context; the lambdas fill mWord or mMsg.
    executeResponse(result, "getHotSearchWords", { mWord.value = result.data }, { mMsg.value = result.msg })
}
