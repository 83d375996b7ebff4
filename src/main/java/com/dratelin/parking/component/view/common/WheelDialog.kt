/*
 * Builds and shows a confirm dialog with a title and a non-looping wheel of strings, and hands the
 * chosen string to a listener on OK. The setters store the title, items and listener and return
 * this for chaining. All three must be set before show, since they are lateinit and show or its OK
 * button reads them. Each show creates a new AlertDialog from the same builder and view, and
 * dismiss closes it and drops the reference.
 */
package com.dratelin.parking.component.view.common

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.dratelin.parking.R
import com.dratelin.parking.component.view.common.wheelview.LoopView
import com.dratelin.parking.component.view.common.wheelview.OnItemSelectedListener
import com.dratelin.parking.util.ObjectUtil

/**
 * 滚动dialog
 */

class WheelDialog(activity: Activity) {

    private var mDialog : AlertDialog? = null
    private val mDialogBuilder : AlertDialog.Builder = AlertDialog.Builder(activity)
    private val mView : View = View.inflate(activity, R.layout.view_common_wheel, null)
    private lateinit var mTitle : String
    private lateinit var mItems : List<String>
    private lateinit var mButtonListener : ButtonClickListener

    interface ButtonClickListener {
        fun onOk(item : String)
    }

    /**
     * 设置标题
     */
    fun setTitle(title : String): WheelDialog{
        mTitle = title
        return this
    }

    /**
     * 设置滚动列表item的内容
     */
    fun setItems(items : List<String>): WheelDialog{
        mItems = items
        return this
    }

    /**
     * 设置按钮监听器
     */
    fun setOnButtonClickListener(listener : ButtonClickListener): WheelDialog{
        mButtonListener = ObjectUtil.requireNonNull(listener)
        return this
    }

    fun show(): WheelDialog{
        // The view is reused, so it leaves the dialog it was shown in before.
        (mView.parent as? ViewGroup)?.removeView(mView)
        mDialogBuilder.setView(mView)
        val tvTitle = mView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = mTitle
        val wheelView = mView.findViewById<LoopView>(R.id.wvWheel)
        wheelView.setItems(mItems)
        //设置滚动位置
        wheelView.setInitPosition(0)
        //设置不循环滚动
        wheelView.setNotLoop()
        //设置initPosition滚到最上面时显示进行的文字内容（第一次进dialog，需手动获取）
        var currentItem = mItems[0]
        wheelView.setListener(OnItemSelectedListener { index ->
            // 获取item
            currentItem = mItems[index]
            Logger.e("currentItem: $currentItem")
        })
        Logger.e("currentItem: $currentItem")
        //确认按钮响应
        mView.findViewById<TextView>(R.id.tvOk).setOnClickListener {
            mButtonListener.onOk(currentItem)
            dismiss()
        }
        //取消按钮响应
        mView.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismiss() }

        // A fresh dialog is made on each show; mDialog keeps only the latest one for dismiss.
        mDialog = mDialogBuilder.create()
        // 设置手机点外部不能取消
        mDialog!!.setCanceledOnTouchOutside(false)
        // 显示
        mDialog!!.show()
        return this
    }

    fun dismiss(){
        // Acts only on a showing dialog, and clearing mDialog makes repeat calls do nothing.
        if (mDialog != null && mDialog!!.isShowing){
            mDialog!!.dismiss()
            mDialog = null
        }
    }
}
