package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult
import com.mitanix.dx.model.Product

/**
 * Throws ClassCastException if mProduct is not actually a MutableLiveData.
 */
fun OrderViewModel.getRecommendOnSuccess(result: HttpResult<List<Product>>){
    (mProduct as MutableLiveData).value=result.data
}
