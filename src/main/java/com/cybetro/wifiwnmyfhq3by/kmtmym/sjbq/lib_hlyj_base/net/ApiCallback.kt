/*
 * A callback for one API call: a possibly null result or a failure message, and a finish signal.
 */
package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net

interface ApiCallback<T> {
    fun onSuccess(model: T?)
    fun onFailure(msg: String)
    fun onFinish()
}
