/*
 * Holds the search screen's state in a ViewModel and feeds observers through MutableLiveData
 * fields. All methods share one repository, which is built from the database's word DAO in init.
 * Most calls run their repository work on Dispatchers.IO and then publish the result on return to
 * the launching context. load chains two repository calls, turning the keywords from its first
 * result into the input for trans.
 */
package com.mitanix.dx.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mitanix.dx.base.App
import com.mitanix.dx.base.BaseViewModel
import com.mitanix.dx.model.AppDatabase
import com.mitanix.dx.model.SearchRepository
import com.mitanix.dx.model.Word
import com.mitanix.dx.model.http.Trans
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchViewModel : BaseViewModel() {

    /**
     * Set in init before any method can run, so later reads never find it uninitialized.
     */
    private lateinit var repository: SearchRepository


    val mHotSearchWords = MutableLiveData<List<String>>()

    val mTrans = MutableLiveData<Trans>()

    val allHistory = MutableLiveData<List<Word>>()

    val mDelete = MutableLiveData<Boolean>()

    val mMsg = MutableLiveData<String>()


    init {
        AppDatabase.getDatabase(App.context, viewModelScope).wordDao()
            .let {
                repository = SearchRepository(it)
            }
    }

    fun getHotSearchWords() {
        launch {
            val data = withContext(Dispatchers.IO) {
                repository.getHotSearchWords()
            }
            // The first block stores the word list and the second the message; executeResponse
            // decides which one runs.
            executeResponse(data, "getHotSearchWords", {
                mHotSearchWords.value = data.data
            }, {
                mMsg.value = data.msg
            })
        }

    }


    fun load(imgStr: String) {
        launch() {
            val result = withContext(Dispatchers.IO) {
                repository.load(imgStr)

            }
            // Each keyword gets a trailing comma, so keywords cat and dog give "cat,dog,", which
            // is passed unchanged to trans; with no results the string is empty.
            val stringBuilder = StringBuilder()
            if (!result.result.isNullOrEmpty()) {
                for (result1 in result.result!!) {
                    stringBuilder.append(result1.keyword + ",")
                }
            }

            mTrans.value = withContext(Dispatchers.IO) {
                val sTrans = repository.trans(stringBuilder.toString())
                sTrans

            }
        }


    }


    fun insert(s: String) = viewModelScope.launch(Dispatchers.IO) {
        // This checks only the last loaded history: if queryHistory has not filled allHistory yet,
        // value is null and the word is always inserted. allHistory is not refreshed afterwards.
        if (allHistory.value?.find { it.value == s } == null) {
            val history = Word().apply { value = s }
            repository.insert(history)
        }

    }

    fun queryHistory() {
        launch {
            allHistory.value = withContext(Dispatchers.IO) {
                repository.queryHistory()
            }
        }
    }


    /**
     * allHistory is not cleared here, so observers see the change only after queryHistory runs
     * again.
     */
    fun deleteAll() = viewModelScope.launch(Dispatchers.IO) {
        repository.deleteAll()
    }

    fun delete(word: Word) {
        launch {
            // true is published only after repository.delete returns; if the delete throws,
            // mDelete is left unchanged.
            mDelete.value = withContext(Dispatchers.IO) {
                repository.delete(word)
                return@withContext true
            }
        }

    }

}
