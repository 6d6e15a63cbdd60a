/*
 * Passes the email and password to repository.login and returns its result unchanged.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.HttpResult

suspend fun UserViewModel.loginResponse(email: String, passWord: String): HttpResult<*>? = repository.login(email, passWord)
