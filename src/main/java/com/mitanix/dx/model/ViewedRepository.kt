/*
 * Serves viewed history from two sources. It keeps local SPU records through the Room DAO and
 * fetches view-history details for an SPU from the remote service through BaseRepository's
 * apiCall. The local methods only forward to the DAO. The remote call reads ship-to, language and
 * currency from Preference-backed properties on every call, so a changed preference takes effect
 * on the next request.
 */
package com.mitanix.dx.model

import androidx.annotation.WorkerThread
import com.mitanix.dx.base.BaseRepository
import com.mitanix.dx.model.http.RetrofitHelper
import com.mitanix.dx.utils.Preference

class ViewedRepository(private val viewedHistoryDao: ViewedHistoryDao) : BaseRepository() {

    private var shipTo: String by Preference("ship_to", "US")

    private var lang: String by Preference("lang", "en")

    private var currency: String by Preference("currency", "USD")

    suspend fun queryViewedHistory() = viewedHistoryDao.getAllSpu()

    @WorkerThread
    suspend fun insert(viewedHistory: ViewedHistory) {
        viewedHistoryDao.insert(viewedHistory)
    }

    @WorkerThread
    suspend fun deleteAll() {
        viewedHistoryDao.deleteAll()
    }

    suspend fun delete(id: Int) {
        viewedHistoryDao.delete(id)
    }

    /**
     * Sends the given spu together with the current shipTo, lang and currency values.
     */
    suspend fun getProductViewHistory(spu: String) = apiCall {
        RetrofitHelper.service.getProductViewHistory(spu, shipTo, lang, currency)
    }


}
