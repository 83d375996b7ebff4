/*
 * Called after the content view and toolbar are set up.
 */
package com.dratelin.parking.component.activity.base

import android.os.Bundle

interface IActivityComponent{
    fun initComponent(savedInstanceState: Bundle?)
}
