package com.mitanix.dx.model.http

/**
 * A translation answer: the translated text of each part is in [Result.dst].
 */
data class Trans(val result: List<Result>? = null) {
    data class Result(val dst: String = "")
}
