/*
 * Collects Rx subscriptions so a subclass can drop them all at once with clear(), and it can still
 * add more afterwards.
 */
package com.dratelin.parking.model

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Rx模型基类,主要处理订阅消息等操作
 */
open class BaseRxModel {

    private var compositeDisposable: CompositeDisposable? = null

    fun add(disposable: Disposable) {
        // Anything added to a disposed CompositeDisposable is disposed at once, so a fresh
        // container takes its place first.
        if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable!!.add(disposable)
    }

    fun clear() {
        // clear() disposes the held subscriptions but leaves the container open, so later add()
        // calls reuse it.
        compositeDisposable?.clear()
    }

    init {
        compositeDisposable = CompositeDisposable()
    }

}
