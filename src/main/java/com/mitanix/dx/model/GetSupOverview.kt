/*
 * Suspending Repository extension forwarding an spu string unchanged to
 * RetrofitHelper.service.getSupOverview.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

suspend fun Repository.getSupOverview(spu: String) = RetrofitHelper.service.getSupOverview(spu)
