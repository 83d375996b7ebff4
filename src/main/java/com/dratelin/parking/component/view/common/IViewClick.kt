/*
 * Generic click callback carrying a caller-defined type code and an optional data item.
 */
package com.dratelin.parking.component.view.common

import android.view.View

interface IViewClick<T> {

    fun onClick(type: Int, view: View, data: T?)
}
