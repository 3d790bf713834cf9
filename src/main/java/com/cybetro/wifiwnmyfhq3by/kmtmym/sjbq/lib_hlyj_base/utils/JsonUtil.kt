package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils

import org.json.JSONObject

object JsonUtil {
    /** Wraps a message as the JSON text {"msg": message}. */
    fun parseStringToJsonWithMsg(msg: String?): String = JSONObject().put("msg", msg ?: "").toString()
}
