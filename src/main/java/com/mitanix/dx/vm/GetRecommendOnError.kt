/*
 * Writes the result's message text into mMsg and ignores its data.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

fun OrderViewModel.getRecommendOnError(result: HttpResult<*>){
    mMsg.value=result.msg
}
