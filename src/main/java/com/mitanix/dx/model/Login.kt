package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * Both credentials are forwarded exactly as received, with no checks here.
 */
suspend fun Repository.login(email: String, passWord: String) = RetrofitHelper.service.login(email, passWord)
