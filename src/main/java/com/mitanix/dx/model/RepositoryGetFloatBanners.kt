package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * 功能作用：获取浮动横幅列表
 */
suspend fun getFloatBanners() = RetrofitHelper.service.getFloatBanners("")
