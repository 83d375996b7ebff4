/*
 * Keeps one lazily created loading dialog per activity, plus the close routine that the abstract
 * activities here inherit. It also offers bindView, which puts off a findViewById lookup until
 * first use through a Kotlin lazy delegate.
 */
package com.dratelin.parking.component.activity.base

import android.app.Activity
import android.app.Dialog
import android.support.annotation.IdRes
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.dratelin.parking.R
import com.dratelin.parking.component.view.common.LoadingDialog
import com.dratelin.parking.util.ActivityUtil

abstract class  BaseActivity : AppCompatActivity(),IBaseActivity {

    private var mDialogLoading: Dialog? = null

    fun <T : View> Activity.bindView(@IdRes res: Int): Lazy<T> {
        return lazy { findViewById<T>(res) }
    }



    /**
     * 展示加载进度框
     */
    fun showLoading() {
        // The dialog is built on the first call and reused afterwards; a second call while it is
        // showing does nothing.
        if (mDialogLoading == null) {
            mDialogLoading = LoadingDialog(this, R.style.BaseDialogStyle)
        }
        if (!mDialogLoading!!.isShowing) {
            mDialogLoading?.show()
        }
    }

    /**
     * 隐藏加载进度框
     */
    fun hideLoading() {
        if (mDialogLoading != null) {
            if (mDialogLoading!!.isShowing) {
                mDialogLoading!!.dismiss()
            }
        }
    }

    /**
     * 显示或隐藏进度框
     */
    protected fun loading(isLoading: Boolean) {
        if (isLoading) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    fun closeActivity() {
        ActivityUtil.popActivity(this)
        finish()
    }

    /**
     * hideLoading here dismisses a dialog that is still open, so it does not outlive its activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
    }

}
