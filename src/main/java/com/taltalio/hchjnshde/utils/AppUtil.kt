package com.taltalio.hchjnshde.utils

import android.content.pm.PackageManager
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.BaseApplication

object AppUtil {
    /** The channel named by the manifest's CHANNEL meta-data, or "". */
    fun getChannel(): String {
        val app = BaseApplication.getInstance()
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("CHANNEL") ?: ""
    }
}
