package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

internal class UserViewModelRegisterSuccess(
    private val model: UserViewModel,
    private val response: HttpResult<*>?
){
    /**
     * The runtime cast checks only for MutableLiveData; the type argument is erased.
     */
    suspend operator fun invoke() {
        // the registered user is exposed read-only; write through the mutable type
        (model.mRegisterUser as MutableLiveData<Any?>).value = response?.data
    }
}
