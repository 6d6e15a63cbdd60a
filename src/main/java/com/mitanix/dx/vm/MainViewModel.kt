/*
 * Runs three server requests for a screen: cart count, version info and regId registration. Each
 * method starts a coroutine through the base class's launch, runs the repository call on the IO
 * dispatcher, then passes the response to executeResponse with a success lambda and a failure
 * lambda. The success lambda fills that call's own LiveData, while every failure writes to the
 * shared mMsg.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.Repository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel : BaseViewModel() {

    /**
     * Created on first use, so one Repository serves all three requests of this view model.
     */
    private val repository: Repository by lazy { Repository() }

    val mCount = MutableLiveData<Int>()
    val mSetRegId = MutableLiveData<Boolean>()
    val mVersion = MutableLiveData<Int>()
    /**
     * All three calls report failures here, so an observer cannot tell from this value which
     * request failed.
     */
    val mMsg= MutableLiveData<String>()

    //获取购物车数量
    fun getCartCount(){
        launch {
            // withContext suspends until the blocking call finishes, and execution resumes on
            // launch's context before executeResponse runs.
            val response = withContext(Dispatchers.IO) {
                repository.getCartCount()
            }
            executeResponse(response, "getCartCount",{
                mCount.value = response.count
            },{
                mMsg.value = response.msg
            })
        }
    }

    //获取版本信息
    fun getVersion(){
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getVersion()
            }
            executeResponse(response, "getVersion",
                {
                    mVersion.value = response.data.version
                },
                {
                    mMsg.value = response.msg
                })
        }
    }


    //设置regId
    fun setRegId(regId : String){
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.setRegId(regId)
            }
            executeResponse(response, "setRegId", {
                // Only success is recorded; the regId passed in is not stored.
                mSetRegId.value = true
            },{
                mMsg.value = response.msg
            })
        }
    }

}
