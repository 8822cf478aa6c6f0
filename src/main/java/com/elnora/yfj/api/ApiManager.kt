package com.elnora.yfj.api

import com.elnora.yfj.BuildConfig
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The Retrofit services of the company's API (BuildConfig.API_ROOT_URL) and of its sign-on server
 * (BuildConfig.SSO_ROOT_URL). The system property [SERVER_URL] points both at another server
 * instead, e.g. the API stand-in on this machine.
 */
object ApiManager {

    const val SERVER_URL = "yfj.server.url"

    private val mapper = ObjectMapper().registerModule(KotlinModule())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    private val services = HashMap<String, Any>()

    fun getApiService(): ApiService = create(BuildConfig.API_ROOT_URL, ApiService::class.java)

    fun getSsoService(): SsoService = create(BuildConfig.SSO_ROOT_URL, SsoService::class.java)

    @Synchronized
    private fun <T> create(rootUrl: String, service: Class<T>): T {
        val url = System.getProperty(SERVER_URL) ?: rootUrl
        @Suppress("UNCHECKED_CAST")
        return services.getOrPut(url + service.name) {
            Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(service)!!
        } as T
    }
}
