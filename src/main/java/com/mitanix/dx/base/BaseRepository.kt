package com.mitanix.dx.base

import com.mitanix.dx.model.HttpResult

/**
 * @Description model的基类
 */
open class BaseRepository {

    /**
     * 统一的 api 调用函数
     */
    suspend fun <T> apiCall(call: suspend () -> T): T {
        // Runs the request unchanged; exceptions thrown by call reach the caller.
        return call()
    }
}
