/*
 * Copies the message of a failed currency response into the shared mMsg LiveData.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

internal fun UserViewModel.onCurrencyError(response: HttpResult<*>) { mMsg.value = response.msg }
