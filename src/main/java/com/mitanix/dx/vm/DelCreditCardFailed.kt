/*
 * Publishes the failed response's msg to the shared message field.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

suspend fun UserViewModel.delCreditCardFailed(response: HttpResult<*>) {
    mMsg.value = response.msg
}
