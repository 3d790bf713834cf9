package com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** Turns an RxJava observer's events into onSuccess / onFailure, each followed by onFinish. */
abstract class BaseCallback<T> : Observer<T> {
    abstract fun onSuccess(detailBean: T)
    abstract fun onFailure(msg: String)
    abstract fun onFinish()

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T & Any) = onSuccess(t)

    override fun onError(e: Throwable) {
        onFailure(e.message ?: e.toString())
        onFinish()
    }

    override fun onComplete() = onFinish()
}
