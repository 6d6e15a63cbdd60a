package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.ProductBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProductViewModel : BaseViewModel() {

    /**
     * Shared by all three loaders, so whichever response arrives last wins, and observers must
     * handle a null list.
     */
    val mProduct = MutableLiveData<MutableList<ProductBean>?>()
    val mMsg = MutableLiveData<String?>()

    /**
     * 静态分类
     */
    fun getDataList(activityId: Int, categoryId: Int, page: Int) {
        execute {
            // The repository call runs on the IO dispatcher, but LiveData.setValue needs the main
            // thread, so results are assigned only after withContext resumes in the caller's
            // context.
            val response = withContext(Dispatchers.IO) {
                repository.getDataList(activityId, categoryId, page)
            }
            executeResponse(response, "getDataList", { mProduct.value = response.data.data }, { mMsg.value = response.msg })
        }
    }

    fun getCategoryPageList(id: Int, page: Int, key: String, value: String) {
        execute {
            val response = withContext(Dispatchers.IO) {
                repository.getCategoryPageList(
                    id,
                    page,
                    key,
                    value
                )
            }
            executeResponse(response, "getCategoryPageList", { mProduct.value = response.data.data }, { mMsg.value = response.msg })
        }
    }

    /**
     * 单品分类
     */
    fun getMvpList(id: Int, page: Int, key: String, value: String) {
        execute {
            val response = withContext(Dispatchers.IO) {
                repository.getMvpList(id, page, key, value)
            }
            executeResponse(response, "getMvpList", { mProduct.value = response.data.data }, { mMsg.value = response.msg
            })
        }
    }
}
