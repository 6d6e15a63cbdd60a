/*
 * Returns the repository's credit-card deletion result unchanged.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

suspend fun delCreditCardResponse(model: UserViewModel, id: String): HttpResult<*> {
    return model.repository.delCreditCard(id)
}
