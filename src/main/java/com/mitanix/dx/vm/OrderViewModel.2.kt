package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderViewModel : BaseViewModel() {

    fun getRecommend(page: Int) {
        viewModelScope.launch {
            // The repository call runs on the IO dispatcher. withContext then resumes on
            // viewModelScope's main dispatcher, which the handlers rely on because LiveData.value
            // may only be set on the main thread.
            val result = withContext(Dispatchers.IO) {
                repository.getRecommend(page)
            }
            executeResponse(result, "getRecommend", success = {

            }, failure = {

            })
        }
    }

    fun getRecordList(page: Int, orderNumber: String, startTime: String, endTime: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.getRecordList(page, orderNumber, startTime, endTime)
            }
            // On failure, observers of mMsg receive the server's msg from the same result.
            executeResponse(result, "getRecordList", success = {
                mAfterSales.value = result.data.data
            }, failure = {
                mMsg.value = result.msg
            })
        }
    }

    fun getSelectAfterSale(orderNumber: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.getSelectAfterSale(orderNumber)
            }
            executeResponse(result, "getSelectAfterSale", success = {
                // exposed as read-only LiveData, so it is cast to set the value
                (mAfterSaleType as MutableLiveData<Any?>).value = result.data
            }, failure = {
                mMsg.value = result.msg
            })
        }
    }

}
