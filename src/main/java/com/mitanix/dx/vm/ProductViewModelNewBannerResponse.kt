package com.mitanix.dx.vm

//banner请求
suspend fun ProductViewModel.newBannerResponse() = repository.getNewBanner()
