package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SubmitPayTask(private val model: PayViewModel, private val body: String) {
    // Submits the payment on the IO dispatcher; success posts the pay URL, failure posts the message.
    suspend fun run() {
        val result = withContext(Dispatchers.IO) { model.repository.submitPay(body) }
        // Runs after the IO block returns, so both value assignments happen on the caller's
        // dispatcher.
        model.executeResponse(
            result, "submitPay",
            { model.mSubmitPay.value = result.url },
            { model.mMsg.value = result.msg }
        )
    }
}
