/*
 * Runs setReadResponse for the given id on the IO dispatcher, then passes the result to
 * executeResponse with setRead-specific success and failure callbacks.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserViewModel.setRead(id: Int) {
    val result = withContext(Dispatchers.IO) { setReadResponse(this@setRead, id) }
    executeResponse(
        result,
        "setRead",
        { setReadSuccess(this@setRead) },
        { setReadFailure(this@setRead, result) }
    )
}
