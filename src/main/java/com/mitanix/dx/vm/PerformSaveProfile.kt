/*
 * Saves the profile through the repository off the main thread, then lets executeResponse choose a
 * callback that updates view model state.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performSaveProfile(
    viewModel: UserViewModel,
    fName: String,
    lName: String,
    gender: String,
    birthday: String,
    photoPath: String,
    isName: Boolean,
) {
    val response = withContext(Dispatchers.IO) {
        viewModel.repository.saveProfile(fName, lName, gender, birthday, photoPath)
    }
    viewModel.executeResponse(response, "saveProfile", success = {
        viewModel.mSaveProfile.value = isName
        if (isName) {
            // The cached names change only when isName is true.
            viewModel.firstName = fName
            viewModel.lastName = lName
        }
    }, failure = {
        viewModel.mMsg.value = response.msg
    })
}
