/*
 * Sets the view model's mSetRead value to true.
 */
package com.mitanix.dx.vm

internal fun setReadSuccess(viewModel: UserViewModel) {
    viewModel.mSetRead.value = true
}
