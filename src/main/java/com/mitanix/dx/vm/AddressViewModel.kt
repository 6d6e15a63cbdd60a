/*
 * Runs address-book calls to Repository (delete, set default, region lookup, save, list), each on
 * the IO dispatcher inside launch. Each method passes the response to executeResponse with two
 * blocks: one writes the result to that call's own LiveData, the other writes response.msg to
 * mMsg. The methods share only the repository and mMsg.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.Region
import com.mitanix.dx.model.Repository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddressViewModel : BaseViewModel() {
    /**
     * The Repository is built on the first call that uses it, not when the view model is created.
     */
    private val repository: Repository by lazy { Repository() }
    /**
     * All five calls write failure messages here, so an observer cannot tell which call failed.
     */
    val mMsg = MutableLiveData<String>()
    val mAddresses = MutableLiveData<List<Address>>()
    val mDelAddress = MutableLiveData<Boolean>()
    val mSetDefault = MutableLiveData<Boolean>()
    val mRegions = MutableLiveData<List<Region>>()
    val mSaveAddress = MutableLiveData<Int>()

    fun delAddress(addressIds: List<Int>) {
        launch {
            // Only the repository call runs on the IO dispatcher; the LiveData write after
            // withContext returns runs in launch's context, since setValue needs the main thread.
            val response = withContext(Dispatchers.IO) {
                repository.delAddress(addressIds)
            }
            executeResponse(response, "delAddress", { mDelAddress.value = true }, {
                mMsg.value = response.msg
            })
        }
    }

    fun setDefault(addressId: Int) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.setDefault(addressId)
            }
            executeResponse(response, "setDefault", { mSetDefault.value = true }, {
                mMsg.value = response.msg
            })
        }
    }

    fun getRegion(countryCode: String, code: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getRegion(countryCode, code)
            }
            executeResponse(response, "getRegion", { mRegions.value = response.data }, {
                mMsg.value = response.msg
            })
        }
    }

    fun saveAddress(address: Address) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.saveAddress(address)
            }
            // Publishes only the saved address's id, not the whole response data.
            executeResponse(response, "saveAddress", { mSaveAddress.value = response.data.addressID }, {
                mMsg.value = response.msg
            })
        }
    }

    fun getAddress() {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getAddress()
            }
            executeResponse(response, "getAddress", { mAddresses.value = response.data }, {
                mMsg.value = response.msg
            })
        }
    }
}
