/*
 * The generic server reply: a status code, an optional message and optional data.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.bean

data class BaseResult<T>(
    val status: Int,
    val msg: String?,
    val data: T?
)
