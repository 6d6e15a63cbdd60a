package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

/**
 *banner成功
 **/
fun ProductViewModel.newBannerSuccess(response: HttpResult<*>){
    (mBanner as MutableLiveData<Any?>).value = response.data
}
