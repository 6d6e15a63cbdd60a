/*
 * Takes the couponId of each stored record into a list and publishes it to allCouponId; no records
 * publish an empty list.
 */
package com.mitanix.dx.vm

/**
 * 查询出优惠券已经领取的优惠券id
 */
internal suspend fun DetailViewModel.queryAllCouponIdCoroutine(){
    val couponIds = mutableListOf<Int>()
    queryAllCouponIdInner().map {
        couponIds.add(it.couponId)
    }
    allCouponId.value = couponIds
}
