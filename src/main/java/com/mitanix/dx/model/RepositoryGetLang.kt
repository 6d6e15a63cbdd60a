package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * 功能作用：获取多语言列表
 */
suspend fun getLang() = RetrofitHelper.service.getLang()
