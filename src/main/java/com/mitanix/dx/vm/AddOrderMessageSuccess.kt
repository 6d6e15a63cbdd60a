/*
 * Sets the view model's mAddMessage flag to true when run is called.
 */
package com.mitanix.dx.vm

class AddOrderMessageSuccess(
    private val viewModel: OrderViewModel
) {

    fun run() {
        viewModel.mAddMessage.value = true
    }

}
