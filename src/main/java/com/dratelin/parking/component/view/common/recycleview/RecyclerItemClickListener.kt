/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks, skipping any child that
 * implements IFootView. Each intercepted event goes through a gesture detector. A tap that the
 * detector confirms is reported to OnItemClickListener with the child's adapter position, and the
 * event is consumed. Long presses are reported from the detector's own callback.
 */
package com.dratelin.parking.component.view.common.recycleview

import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.dratelin.parking.component.view.base.IFootView

/**
 * RecyclerView 的 item 点击 及 item 长按事件的手势监听
 */
class RecyclerItemClickListener(private val mRecyclerView: RecyclerView, private var mClickListener: OnItemClickListener):RecyclerView.SimpleOnItemTouchListener() {


    /**
     * onSingleTapUp returns true, so onTouchEvent reports true for a finished tap. That is how
     * onInterceptTouchEvent tells a tap apart from other events.
     */
    private val mGestureDetector = GestureDetectorCompat(mRecyclerView.context,object :GestureDetector.SimpleOnGestureListener(){

        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent?) {
            // The position comes from getChildAdapterPosition, which can be
            // RecyclerView.NO_POSITION (-1) while the adapter is changing; it is passed on
            // unchanged.
            val view = mRecyclerView.findChildViewUnder(e!!.x,e.y)
            if (view != null && view !is IFootView) {
                mClickListener.onItemLongClick(view,mRecyclerView.getChildAdapterPosition(view))
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView?, e: MotionEvent?): Boolean {
        val view = rv!!.findChildViewUnder(e!!.x,e.y)
        // The detector only sees events that land on a non-footer child, because the checks
        // short-circuit. A gesture that starts in empty space or on the footer never reaches it.
        if (view != null && view !is IFootView && mGestureDetector.onTouchEvent(e)) {
            mClickListener.onItemClick(view,rv.getChildAdapterPosition(view))
            return true
        }
        return false
    }

    interface OnItemClickListener {

        fun onItemClick(view: View,position:Int)

        fun onItemLongClick(view: View,position:Int)

    }
}
