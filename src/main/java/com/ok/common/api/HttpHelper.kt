package com.ok.common.api

import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net.MeApi
import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The server's address is the system property "api.base.url"; it points at this machine by
 * default, where the backend stand-in of stubs/ answers.
 */
object HttpHelper {
    const val DEFAULT_BASE_URL = "http://127.0.0.1:8866/"

    val api: MeApi by lazy { create(System.getProperty("api.base.url", DEFAULT_BASE_URL)) }

    internal fun create(baseUrl: String): MeApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(HttpHelper_logSend.gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(MeApi::class.java)
}

/** The client for log events: "log.base.url", else the same server as HttpHelper. */
object HttpHelper_logSend {
    val gson = Gson()

    val api: MeApi by lazy {
        HttpHelper.create(System.getProperty("log.base.url", System.getProperty("api.base.url", HttpHelper.DEFAULT_BASE_URL)))
    }
}
