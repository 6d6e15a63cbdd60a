package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * The argument is fixed at "1"; callers cannot pass another value.
 */
suspend fun Repository.getVersion() = RetrofitHelper.service.getVersion("1")
