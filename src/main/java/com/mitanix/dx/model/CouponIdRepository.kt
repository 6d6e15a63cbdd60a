/*
 * Passes each call straight to CouponIdDao. All methods suspend, so they must run inside a
 * coroutine. The delete argument is the table row key, not the couponId value.
 */
package com.mitanix.dx.model

import androidx.annotation.WorkerThread
import com.mitanix.dx.base.BaseRepository

class CouponIdRepository(private val couponIdDao: CouponIdDao): BaseRepository() {
    
    suspend fun queryCouponId(): List<CouponId>{
        return couponIdDao.getAllCouponId()
    }
    
    @WorkerThread
    suspend fun insert(couponId: CouponId) {
        couponIdDao.insert(couponId)
    }
    
    suspend fun delete(id: Int) {
        couponIdDao.delete(id)
    }
    
    @WorkerThread
    suspend fun deleteAll() {
        couponIdDao.deleteAll()
    }
}
