/*
 * Sends a checkout request on the IO dispatcher, then either sets the checkout flag or posts the
 * result's message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ToCheckoutCoroutine(
    private val model:DetailViewModel,
    private val spu:String,
    private val sku:String,
    private val qty:String,
    private val shippingService:String
){
    suspend operator fun invoke(){
        // withContext runs the repository call off the caller's thread, and invoke resumes on the
        // caller's context once it returns.
        val result=withContext(Dispatchers.IO){ model.repository.toCheckout(spu,sku,qty,shippingService) }
        model.executeResponse(result,"toCheckout",
            { model.mToCheckout.value=true },
            { model.mMsg.value=result.msg }
        )
    }
}
