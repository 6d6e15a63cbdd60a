/*
 * Exposes viewed history and products to observers through LiveData, reading and writing through a
 * ViewedRepository built once from the app database's viewed-history DAO. Query and delete-by-id
 * run repository work on the IO dispatcher and publish a result, while insert and deleteAll
 * publish nothing, so observers see those changes only after queryViewedHistory runs again.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.Product
import com.mitanix.dx.model.ViewedHistory
import com.mitanix.dx.model.ViewedRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewedViewModel : BaseViewModel() {
    val mProducts = MutableLiveData<List<Product>>()
    val allViewedHistory = MutableLiveData<List<ViewedHistory>>()
    val mDelete = MutableLiveData<Boolean>()
    val mMsg = MutableLiveData<String>()
    private val repository: ViewedRepository

    init {
        val viewedHistoryDao =
            AppDatabase.getDatabase(context = App.context, scope = viewModelScope)
                .viewedHistoryDao()
        repository = ViewedRepository(viewedHistoryDao)
    }

    fun queryViewedHistory() {
        launch {
            allViewedHistory.value = withContext(Dispatchers.IO) {
                repository.queryViewedHistory()
            }
        }
    }

    /**
     * Returns the Job so a caller can join it before re-querying; the new row carries only its
     * spu.
     */
    fun insert(spu: String): Job = viewModelScope.launch(Dispatchers.IO) {
        val itemData = ViewedHistory()
        itemData.spu = spu
        repository.insert(itemData)
    }

    fun delete(id: Int) {
        launch {
            // True is published only after repository.delete returns; the deleted id is not echoed
            // back.
            mDelete.value = withContext(Dispatchers.IO) {
                repository.delete(id)
                true
            }
        }
    }

    fun deleteAll(): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.deleteAll()
    }

    fun getProductViewHistory(spu: String) {
        launch {
            val response = withContext(Dispatchers.IO) {
                repository.getProductViewHistory(spu)
            }
            // executeResponse decides which lambda runs; the first publishes the data, the second
            // the response message.
            executeResponse(response, "getProductViewHistory", {
                mProducts.value = response.data
            }, {
                mMsg.value = response.msg
            })
        }
    }
}
