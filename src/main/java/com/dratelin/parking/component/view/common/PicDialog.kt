package com.dratelin.parking.component.view.common

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratelin.parking.R

class PicDialog(activity: Activity) {
    private val mDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
    private val mView: View = View.inflate(activity, R.layout.view_common_pic_dialog, null)
    private var mDialog: AlertDialog? = null

    private var mSrc = -1

    fun src(src: Int): PicDialog {
        mSrc = src
        return this
    }

    /**
     * Builds a new dialog on every call and keeps only the newest, moving the view out of the one
     * before; call src() first, since -1 is passed to setImageResource unchanged.
     */
    fun show(): PicDialog {
        (mView.parent as? ViewGroup)?.removeView(mView)
        mDialogBuilder.setView(mView)

        val tvKnown = mView.findViewById(R.id.tvKnown) as TextView
        tvKnown.setOnClickListener { dismiss() }

        val tvPic = mView.findViewById(R.id.tvPic) as ImageView
        tvPic.setImageResource(mSrc)

        mDialog = mDialogBuilder.create()
        mDialog?.show()
        return this
    }

    /**
     * Safe to call repeatedly or before show(); the reference is cleared either way, so show()
     * must run again to redisplay.
     */
    fun dismiss() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog?.dismiss()
        }
        mDialog = null
    }
}
