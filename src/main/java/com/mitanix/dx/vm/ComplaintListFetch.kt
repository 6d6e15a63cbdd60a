/*
 * Forwards the request's page, reason and status filters to the repository's complaint-list call.
 */
package com.mitanix.dx.vm

internal class ComplaintListFetch(private val request: ComplaintListRequest) {
    suspend fun run() = request.model.repository.getComplaintList(request.page, request.reason, request.status)
}
