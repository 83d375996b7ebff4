/*
 * Setup hook that the base view constructors call once during construction.
 */
package com.dratelin.parking.component.view.base

import android.content.Context
import android.util.AttributeSet

interface IAbstractView {


    fun initView(context: Context, attrs: AttributeSet?, defStyleAttr: Int)

}
