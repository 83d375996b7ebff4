/*
 * Footer operations that list adapters expose to their callers.
 */
package com.dratelin.parking.component.adapter.base

import android.view.View

interface IBaseAdapter{
    fun setFooterView(view: View)
    fun showFooterView(isShow: Boolean)
}
