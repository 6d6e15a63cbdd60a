/*
 * Calls the repository for the request's complaint detail, on whatever dispatcher the caller
 * chose.
 */
package com.mitanix.dx.vm

internal class ComplaintDetailFetch(private val request: ComplaintDetailRequest) {
    suspend fun run() = request.model.repository.getComplaintDetail(request.orderNumber)
}
