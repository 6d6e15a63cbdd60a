/*
 * Sends an add-to-cart request on the IO dispatcher, then resumes on the main thread to publish
 * the outcome.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun DetailViewModel.add2Car(spu: String, sku: String, qty: String, shippingService: String) {
    viewModelScope.launch {
        val response = withContext(Dispatchers.IO) { repository.add2Car(spu, sku, qty, shippingService) }
        // The first lambda posts the response data to mAdd2Cart through a cast; the second posts
        // the message.
        executeResponse(response, "add2Car", { (mAdd2Cart as MutableLiveData<Any?>).value = response.data }, { mMsg.value = response.msg })
    }
}
