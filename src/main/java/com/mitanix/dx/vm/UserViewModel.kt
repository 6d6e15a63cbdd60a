package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserViewModel : BaseViewModel() {
    fun deleteWishList(groupId: Int, pos: Int) {
        viewModelScope.launch {
            // The request runs on the IO pool, and the code resumes on viewModelScope's main
            // thread, so LiveData values can be set directly.
            val result = withContext(Dispatchers.IO) {
                deleteWishListResponse(groupId)
            }
            // Only the success handler receives pos; the failure handler gets the whole result
            // object.
            executeResponse(result, "deleteWishList",
                { deleteWishListSuccess(groupId, pos) },
                { deleteWishListFailure(result) }
            )
        }
    }

    fun getCountry() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                repository.getCountry()
            }
            executeResponse(response, "getCountry",
                { (mCountry as MutableLiveData).value = response.data },
                { mMsg.value = response.msg }
            )
        }
    }

    fun getCouponList(page: Int, status: String) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) { repository.getCouponList(page, status) }
            executeResponse(response, "getCouponList", { (mCouponList as MutableLiveData).value = response.data }, { mMsg.value = response.msg })
        }
    }
}
