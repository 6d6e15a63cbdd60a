/*
 * Loads top-level categories, secondary categories and paged products for a category from a
 * Repository, and publishes each result to its own LiveData. Each method starts a coroutine with
 * launch and runs the repository call on Dispatchers.IO. It then passes the response to
 * executeResponse with two blocks: one publishes the data, the other publishes response.msg to the
 * shared mMsg.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.Category
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.Repository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CategoryViewModel : BaseViewModel() {
    val mCategory = MutableLiveData<List<Category>>()
    val mSecondary = MutableLiveData<List<Category>>()
    val mCategoryProduct = MutableLiveData<List<Product>>()
    /**
     * All three loads write here, so a message alone does not show which request produced it.
     */
    val mMsg = MutableLiveData<String>()
    /**
     * The Repository is built on first use, when a load is first requested.
     */
    private val repository by lazy { Repository() }

    /**
     * First level category
     */
    fun getFirstLevel(pid: Int) {
        launch {
            // The repository call runs on the IO dispatcher, and the LiveData is assigned only
            // after withContext returns to the coroutine's own context.
            val response = withContext(Dispatchers.IO) {
                repository.getFirstLevel(pid)
            }
            executeResponse(response, "getFirstLevel", {
                mCategory.value = response.data
            }, { mMsg.value = response.msg })
        }
    }

    /**
     * Secondary classification
     */
    fun getClass(pid: Int) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getClass(pid)
            }
            executeResponse(response, "getClass", {
                mSecondary.value = response.data
            }, { mMsg.value = response.msg })
        }
    }

    /**
     * Get product based on category ID
     */
    fun getCategoryList(id: Int, page: Int, key: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getCategoryList(id, page, key)
            }
            executeResponse(response, "getCategoryList", {
                // Only the inner product list is published.
                mCategoryProduct.value = response.data.data
            }, { mMsg.value = response.msg })
        }
    }

}
