/*
 * Splits the overview load into a suspend fetch plus separate success and failure handlers; the
 * caller passes the fetched result to one of them.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.model.HttpResult

suspend fun DetailViewModel.fetchSupOverview(spu: String): HttpResult<*> = repository.getSupOverview(spu)

fun DetailViewModel.supOverviewSuccess(response: HttpResult<*>) {
    (mDescriptions as MutableLiveData<Any?>).value = response.data
}

fun DetailViewModel.supOverviewFailure(response: HttpResult<*>) {
    mMsg.value = response.msg
}
