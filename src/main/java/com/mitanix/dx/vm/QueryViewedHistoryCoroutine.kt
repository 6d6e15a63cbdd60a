/*
 * Publishes the viewed history read by queryViewedHistoryInner to allViewedHistory once that IO
 * work finishes.
 */
package com.mitanix.dx.vm

/**
 * 查询数据库里面的商品浏览历史数据
 */
internal suspend fun DetailViewModel.queryViewedHistoryCoroutine(){
    allViewedHistory.value = queryViewedHistoryInner()
}
