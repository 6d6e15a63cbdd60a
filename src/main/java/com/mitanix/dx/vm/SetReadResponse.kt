/*
 * Calls the repository's setRead for the id in the caller's coroutine context.
 */
package com.mitanix.dx.vm

internal suspend fun setReadResponse(viewModel: UserViewModel, id: Int) =
    viewModel.repository.setRead(id)
