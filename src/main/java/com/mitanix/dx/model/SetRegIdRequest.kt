/*
 * Sends the customer id and token to the service's setRegId call.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

internal suspend fun setRegIdRequest(customerId: String, token: String) = RetrofitHelper.service.setRegId(customerId, token)
