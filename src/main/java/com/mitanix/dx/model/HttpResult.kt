/*
 * Wraps a payload of type T, read from the data key, in a BaseBean.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class HttpResult<T>(@SerializedName("data") val data: T) : BaseBean()
