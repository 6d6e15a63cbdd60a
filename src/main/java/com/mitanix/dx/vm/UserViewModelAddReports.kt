/*
 * Sends email and content to repository.addReports, then passes executeResponse handlers that set
 * mAddReports true or copy result.msg into mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 举报：IO -> repository.addReports(email, content) -> executeResponse */
internal suspend fun UserViewModel.runAddReports(email: String, content: String) {
    // Only the repository call runs on Dispatchers.IO; withContext then resumes on the caller's
    // context, so both handlers set values there.
    val result = withContext(Dispatchers.IO) {
        repository.addReports(email, content)
    }
    executeResponse(
        result,
        "addReports",
        { mAddReports.value = true },
        { mMsg.value = result.msg }
    )
}
