/*
 * Setup contract that AbstractActivity.onCreate calls in order: getActivityLayoutId, then
 * loadLayoutId, then initData.
 */
package com.dratelin.parking.component.activity.base

import android.os.Bundle

interface IBaseActivity {
    fun getLayoutId(): Int
    fun getActivityLayoutId():Int
    fun loadLayoutId(savedInstanceState: Bundle?)
    fun initData(savedInstanceState: Bundle?)
}
