package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The lookup runs on IO; result handling then resumes on the caller's context.
 */
internal suspend fun DetailViewModel.isWishCoroutine(spu:String){
    val result= withContext(Dispatchers.IO){
        isWishResponse(spu)
    }

    executeResponse(result,"isWish",{
        isWishSuccess(result)
    },{
        isWishFailure(result)
    })
}
