package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

/**
 * Unlike the sibling calls here, this one is wrapped in apiCall.
 */
suspend fun Repository.getReviewsList(productId: String, page: String) = apiCall { RetrofitHelper.service.getReviewsList(productId, page) }
