package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * 功能作用：校验验证码并修改用户密码
 */
suspend fun changPwd(tempId: Int, email: String, code: String, password: String) = RetrofitHelper.service.changPwd(tempId, email, code, password, "1")
