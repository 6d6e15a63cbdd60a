/*
 * Forwards the email unchanged to the shared service's passwordFind call.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

internal suspend fun passwordFindRequest(email: String) = RetrofitHelper.service.passwordFind(email)
