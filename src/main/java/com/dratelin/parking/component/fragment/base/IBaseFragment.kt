/*
 * Hooks that BaseFragment calls during its view lifecycle.
 */
package com.dratelin.parking.component.fragment.base

interface IBaseFragment {

    fun getLayoutId(): Int;

    fun initComponent();

    fun initData();

    fun showLoading();

    fun hideLoading();

    fun releaseResource();
}
