/*
 * Fetches credit cards for a channel through CreditCardRequest on the IO dispatcher, then passes
 * the result to executeResponse, with CreditCardSuccess storing the card list and CreditCardError
 * storing the message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreditCardLoader(
    private val model: PayViewModel,
    private val channelName: String
) {

    suspend fun load() {

        val result = withContext(Dispatchers.IO) {
            CreditCardRequest(model, channelName).fetch()
        }

        model.executeResponse(
            result,
            "getCreditCard",
            {
                CreditCardSuccess(model, result).run()
            },
            {
                CreditCardError(model, result).run()
            }
        )
    }
}
