package com.bravanix.ad.mds.utils

import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils

/** The ad module's view of the app's one preferences store. */
object BaseAdSpUtils {
    @JvmStatic
    fun getInstance() = this

    fun getString(key: String, default: String = ""): String = BaseModuleSpUtils.getString(key, default)

    fun putString(key: String, value: String?) = BaseModuleSpUtils.putString(key, value)
}
