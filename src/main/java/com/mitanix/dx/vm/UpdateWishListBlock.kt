/*
 * Sends a wish-list group update to the repository off the main thread, then passes the response
 * to executeResponse, whose callbacks publish the position or message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UserViewModel.updateWishListBlock(groupId:Int, groupName:String,position:Int) {
	val response = withContext(Dispatchers.IO) { repository.updateWishList(groupId, groupName) }
	executeResponse(response, "updateWishList", { 
		mUpdateWishList.value = position
	}, {
		mMsg.value = response.msg
	})
}
