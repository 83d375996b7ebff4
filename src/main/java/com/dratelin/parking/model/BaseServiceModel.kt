/*
 * Subclasses set up and tear down their API service, and a response code of 0 counts as success.
 */
package com.dratelin.parking.model

/**
 * 模型基类,主要处理 API(Service)
 */
abstract class BaseServiceModel {

    abstract fun initService()

    abstract fun destroyService()

    /**
     * 返回状态码是否正确
     */
    fun isOk(code: Int): Boolean = code == 0
}
