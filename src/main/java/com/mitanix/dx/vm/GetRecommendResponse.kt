/*
 * Passes the page number straight to repository.getRecommend without switching dispatcher.
 */
package com.mitanix.dx.vm

suspend fun OrderViewModel.getRecommendResponse(page:Int) = repository.getRecommend(page)
