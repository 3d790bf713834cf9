package com.taltalio.hchjnshde.utils

import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils

/** The app's view of its one preferences store (the same store as BaseModuleSpUtils). */
object SpUtils {
    /** How long a flag put with a timeout stays true. */
    const val FLAG_TIMEOUT_MS = 30 * 60 * 1000L

    @JvmStatic
    fun getInstance() = this

    fun getBoolean(key: String, default: Boolean = false) = BaseModuleSpUtils.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = BaseModuleSpUtils.putBoolean(key, value)

    fun getString(key: String): String = BaseModuleSpUtils.getString(key)

    fun putString(key: String, value: String?) = BaseModuleSpUtils.putString(key, value)

    fun putInt(key: String, value: Int) = BaseModuleSpUtils.putInt(key, value)

    /** Puts a flag that reads true through getBooleanWithTimeoutCheck until timeoutMs has passed. */
    fun putBooleanWithTimeout(key: String, value: Boolean, timeoutMs: Long = FLAG_TIMEOUT_MS) {
        putBoolean(key, value)
        BaseModuleSpUtils.putLong(key + "_expire", System.currentTimeMillis() + timeoutMs)
    }

    fun getBooleanWithTimeoutCheck(key: String): Boolean =
        getBoolean(key) && System.currentTimeMillis() < BaseModuleSpUtils.getLong(key + "_expire")
}
