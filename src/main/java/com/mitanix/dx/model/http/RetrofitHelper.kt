package com.mitanix.dx.model.http

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The shop server's Retrofit service. Its host is the system property "dx.base_url" (default
 * http://127.0.0.1:8080/); requests marked with the header "url_name:search" go to
 * "dx.search_url" (default: the base URL). Both are read on every request.
 */
object RetrofitHelper {

    fun baseUrl() = System.getProperty("dx.base_url") ?: "http://127.0.0.1:8080/"

    private fun searchUrl() = System.getProperty("dx.search_url") ?: baseUrl()

    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val host = (if (request.header("url_name") == "search") searchUrl() else baseUrl()).toHttpUrl()
            val url = request.url.newBuilder().scheme(host.scheme).host(host.host).port(host.port).build()
            chain.proceed(request.newBuilder().removeHeader("url_name").url(url).build())
        }
        .build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl())
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val service: ApiService = retrofit.create(ApiService::class.java)
}
