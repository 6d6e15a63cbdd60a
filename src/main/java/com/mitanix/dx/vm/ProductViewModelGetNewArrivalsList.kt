/*
 * Requests one page of new-arrival products off the main thread and publishes the result to the
 * view model's LiveData.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *新品到货请求
 **/
suspend fun ProductViewModel.getNewArrivalsList(id: Int, page: Int, key: String) {
    // withContext resumes on the caller's dispatcher, so the later .value assignments must run on
    // the main thread as LiveData requires.
    val response = withContext(Dispatchers.IO) {
        repository.getNewArrivalsList(id, page, key)
    }
    executeResponse(response, "getNewArrivalsList",
        { mProduct.value = response.data.data },
        { mMsg.value = response.msg })
}
