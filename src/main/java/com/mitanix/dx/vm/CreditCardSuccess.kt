package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData

import com.mitanix.dx.model.CreditCard
import com.mitanix.dx.model.HttpResult

internal class CreditCardSuccess(
    private val model: PayViewModel,
    private val response: HttpResult<List<CreditCard>>
) {

    /**
     * This must run on the main thread because it sets the value directly.
     */
    suspend fun run() {
        // mCreditCard is exposed as read-only LiveData
        (model.mCreditCard as MutableLiveData).value = response.data
    }
}
