/*
 * Model callback whose default onMessage shows the message as a short toast and ignores the code.
 */
package com.dratelin.parking.network.service

import com.dratelin.parking.ParkingApp
import com.dratelin.parking.util.ToastUtil

interface IModelComplete<in T>:IObservableComplete<T>{

    fun onMessage(message: String, code: Int = -1){
        ToastUtil.short(ParkingApp.context(), message)
    }
}
