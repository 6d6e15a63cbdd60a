/*
 * Wraps the repository's getCreditCard call for one channel; CreditCardLoader runs it on the IO
 * dispatcher.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.HttpResult

internal class CreditCardRequest(
    private val model: PayViewModel,
    private val channelName: String
) {

    suspend fun fetch(): HttpResult<List<CreditCard>> {
        return model.repository.getCreditCard(channelName)
    }
}
