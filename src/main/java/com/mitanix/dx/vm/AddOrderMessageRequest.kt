/*
 * Holds the arguments for adding a message to an order and passes them unchanged to the repository
 * when run is called.
 */
package com.mitanix.dx.vm

class AddOrderMessageRequest(
    private val viewModel: OrderViewModel,
    private val orderNumber: String,
    private val firstCategory: String,
    private val secondCategory: String,
    private val message: String,
    private val url: String
) {

    suspend fun run() =
        viewModel.repository.addOrderMessage(orderNumber, firstCategory, secondCategory, message, url)

}
