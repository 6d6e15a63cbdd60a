package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * 获取货币列表
 */
suspend fun getCurrency() = RetrofitHelper.service.getCurrency()
