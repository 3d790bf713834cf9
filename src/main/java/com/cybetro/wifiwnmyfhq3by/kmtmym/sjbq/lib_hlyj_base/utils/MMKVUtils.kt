package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import com.google.gson.Gson

/** Keeps whole objects as JSON in the app's preferences store. */
object MMKVUtils {
    private val gson = Gson()

    fun saveObject(key: String, value: Any?) = BaseModuleSpUtils.putString(key, gson.toJson(value))

    fun <T> getObject(key: String, clazz: Class<T>): T? =
        BaseModuleSpUtils.getString(key).takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, clazz) }
}
