package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import android.content.Context

object ProxyChecker {
    /** Whether a system HTTP proxy is set. */
    fun checkProxyStatus(context: Context): Boolean =
        !System.getProperty("http.proxyHost").isNullOrEmpty()
}
