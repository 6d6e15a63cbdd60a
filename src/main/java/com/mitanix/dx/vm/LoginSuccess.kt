/*
 * Sets mLoginUser to the login response's data, or to null when the response itself is null.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

fun UserViewModel.loginSuccess(response: HttpResult<*>?) {
    (mLoginUser as MutableLiveData<Any?>).value = response?.data
}
