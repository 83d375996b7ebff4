/*
 * Base for the app's fragments, where subclasses supply their layout and setup steps through
 * IBaseFragment hooks. onCreateView inflates getLayoutId(), onActivityCreated runs initComponent
 * then initData, and onDestroyView hides loading and then calls releaseResource. The loading
 * indicator belongs to the host activity, so the host must be a BaseActivity or the cast throws.
 */
package com.dratelin.parking.component.fragment.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dratelin.parking.component.activity.base.BaseActivity

abstract class BaseFragment: Fragment(), IBaseFragment {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        // Resource ids are positive, so zero or a negative id means the subclass supplied none.
        if (layoutId <= 0) {
            throw IllegalArgumentException("layoutId == $layoutId")
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initComponent()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideLoading()
        releaseResource()
    }

    override fun showLoading(){
        (activity as BaseActivity).showLoading()
    }

    override fun hideLoading(){
        (activity as BaseActivity).hideLoading()
    }

    protected fun requireView(): View = view!!
}
