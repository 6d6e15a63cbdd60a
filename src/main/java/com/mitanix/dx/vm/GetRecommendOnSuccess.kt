package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

/**
 * Throws ClassCastException if mProduct is not actually a MutableLiveData.
 */
fun OrderViewModel.getRecommendOnSuccess(result: HttpResult){
    (mProduct as MutableLiveData).value=result.data
}
