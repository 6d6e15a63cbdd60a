/*
 * Returns the repository's base spu info result for the given spu.
 */
package com.mitanix.dx.vm

suspend fun DetailViewModel.getBaseSpuInfoResponse(spu: String) =
    repository.getBaseSpuInfo(spu)
