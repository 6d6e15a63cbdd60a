package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * 功能作用 获取国家列表
 */
suspend fun getCountry() = RetrofitHelper.service.getCountry()
