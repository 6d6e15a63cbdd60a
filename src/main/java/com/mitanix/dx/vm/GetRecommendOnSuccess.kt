/*
 * Writes the result's product list into mProduct and ignores its message.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult
import com.mitanix.dx.model.Product

fun OrderViewModel.getRecommendOnSuccess(result: HttpResult<List<Product>>){
    mProduct.value=result.data
}
