/*
 * Loads the wish status for an spu on the IO dispatcher, then passes it to executeResponse, which
 * gets one branch that puts the data in mWish and one that puts the msg in mMsg.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DetailViewModel.isWishCoroutine(spu:String){
    val result= withContext(Dispatchers.IO){
        repository.isWish(spu)
    }

    // These lambdas run after withContext has returned, so they run on the caller's dispatcher
    // rather than the IO pool.
    executeResponse(result,"isWish",{
        mWish.value = result.data
    },{
        mMsg.value = result.msg
    })
}
