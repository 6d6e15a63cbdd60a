/*
 * Copies the message of a failed credit-card response into the shared mMsg LiveData.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun UserViewModel.onCreditCardError(response: HttpResult<*>) { mMsg.value = response.msg }
