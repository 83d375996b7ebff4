/*
 * Base class for the API services. A subclass creates its Retrofit interface once through
 * initApiManager, builds Observables from it, and passes them to execute. execute runs each
 * request on the IO scheduler, delivers the result on the Android main thread and records the
 * subscription in one shared CompositeDisposable, so disposing it cancels every request still in
 * flight.
 */
package com.dratelin.parking.network.service

import com.dratelin.parking.network.util.RetrofitUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * 任务调用的基类, 之后所有的网络接口API service 都需要继承该类, 使用其所提供的方法
 *
 */
open class BaseApiService<E> {

    private var apiManager: E? = null

    private var compositeDisposable = CompositeDisposable()

    /**
     * 初始化接口
     */
    fun initApiManager(service: Class<E>) {
        apiManager = RetrofitUtil.createService(service)
    }

    /**
     * 获得接口实例
     */
    fun getApiManager(): E {
        // Throws a NullPointerException if initApiManager has not been called first.
        return apiManager!!
    }

    /**
     * 执行方法调度
     */
    fun <T> execute(ob: Observable<T>?, callback: IObservableComplete<T>?) {
        val observable = ob!!.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
        val disposable = observable.subscribe(Consumer<T> { result ->
            if (callback != null) {
                callback.onComplete(result)
            }
        }, Consumer<Throwable> { throwable ->
            throwable.printStackTrace()
            if (callback != null) {
                callback.onError(throwable)
            }
        })
        compositeDisposable.add(disposable)
    }

    /**
     * 初始化/销毁 RxJava
     *
     */
    fun initDispose() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        // A disposed CompositeDisposable immediately disposes anything added to it later, so it is
        // replaced here to let execute keep working; clearDispose does not replace it.
        compositeDisposable = CompositeDisposable()
    }

    /**
     * 销毁rxjava
     */
    fun clearDispose(){
        compositeDisposable.dispose()
    }
}
