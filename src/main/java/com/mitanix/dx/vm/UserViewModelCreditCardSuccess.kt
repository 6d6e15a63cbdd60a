/*
 * Publishes the data of a successful credit-card response to mCreditCardList.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

/**
 * The unchecked cast lets the untyped data be assigned, so its type is not checked here.
 */
@Suppress("UNCHECKED_CAST")
internal fun UserViewModel.onCreditCardSuccess(response: HttpResult<*>) { (mCreditCardList as MutableLiveData<Any?>).value = response.data }
