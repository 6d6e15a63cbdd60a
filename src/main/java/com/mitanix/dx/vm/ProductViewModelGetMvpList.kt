package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ProductViewModel.getMvpList(id: Int, page: Int, key: String, value: String) {
    // Fetch on Dispatchers.IO; the result is handled on the caller's context.
    val response = withContext(Dispatchers.IO) { mvpListResponse(id, page, key, value) }
    executeResponse(response, "getMvpList", {
        mvpListSuccess(response) }, { mvpListFailure(response) })
}
